/*
 * Shows the math exercise menu and turns each button press into a navigation request that carries
 * a level number. onViewCreated reads a boolean preference to decide whether the prime-numbers
 * "new" text is shown, then registers the fragment as the click listener for all eight buttons.
 * onClick maps the clicked id to a destination and a level. Opening any prime-numbers level while
 * that text is visible stores the flag as true, so the text stays hidden the next time the view is
 * created.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.math

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.constants.PRIME_NUMBERS_1
import com.sybelor.rehabcoach.helpers.extensions.navigateSafe

class MathHomeFragment : Fragment(), View.OnClickListener {

    private var rootView: View? = null
    /**
     * Holds the context passed to onAttach, while the methods shown here call requireContext
     * instead.
     */
    private var mContext: Context? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_math_home, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flag reads as false until it has been written, so the text shows until a
        // prime-numbers exercise has been opened once. INVISIBLE hides the text but keeps its
        // layout space.
        if(!PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(PRIME_NUMBERS_1,false)){
            requireView().findViewById<TextView>(R.id.fragment_math_home_text_view_new_message_prime_numbers)
                ?.visibility = View.VISIBLE
        }else {
            requireView().findViewById<TextView>(R.id.fragment_math_home_text_view_new_message_prime_numbers)
                ?.visibility = View.INVISIBLE
        }


        // The fragment itself listens to every button, and onClick tells them apart by view id.
        requireView().findViewById<Button>(R.id.fragment_math_home_button_operations_i)
            ?.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.fragment_math_home_button_operations_ii)
            ?.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.fragment_math_home_button_operations_iii)
            ?.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.fragment_math_home_low_to_high_i)
            ?.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.fragment_math_home_low_to_high_ii)
            ?.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.fragment_math_home_prime_numbers_i)
            ?.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.fragment_math_home_prime_numbers_ii)
            ?.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.fragment_math_home_prime_numbers_iii)
            ?.setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    override fun onClick(view: View) {
        // Ids not listed here do nothing. For example, the second low-to-high button sends level 2
        // to the low-to-high destination, and operations and prime numbers take levels 1 to 3.
        when(view.id){
            R.id.fragment_math_home_button_operations_i -> navigateSafe(MathHomeFragmentDirections.actionMathToOperations(1))
            R.id.fragment_math_home_button_operations_ii -> navigateSafe(MathHomeFragmentDirections.actionMathToOperations(2))
            R.id.fragment_math_home_button_operations_iii -> navigateSafe(MathHomeFragmentDirections.actionMathToOperations(3))
            R.id.fragment_math_home_low_to_high_i -> navigateSafe(MathHomeFragmentDirections.actionMathToLowToHigh(1))
            R.id.fragment_math_home_low_to_high_ii -> navigateSafe(MathHomeFragmentDirections.actionMathToLowToHigh(2))
            R.id.fragment_math_home_prime_numbers_i -> navigateToPrimeNumbers(1)
            R.id.fragment_math_home_prime_numbers_ii -> navigateToPrimeNumbers(2)
            R.id.fragment_math_home_prime_numbers_iii -> navigateToPrimeNumbers(3)
        }
    }

    /**
     * Checks the on-screen text rather than reading the preference again, so the flag is written
     * only while the message is visible. Later visits skip the write.
     */
    private fun navigateToPrimeNumbers(level: Int){
        if(requireView().findViewById<TextView>(R.id.fragment_math_home_text_view_new_message_prime_numbers)?.visibility == View.VISIBLE) {
            // apply() saves the change in the background, without waiting for it to finish before
            // navigating.
            PreferenceManager.getDefaultSharedPreferences(
                requireContext()
            ).edit().putBoolean(PRIME_NUMBERS_1, true).apply()

        }
        // Navigation happens whether or not the flag was written, and the choice of destination is
        // left to navigateSafe.
        navigateSafe(MathHomeFragmentDirections.actionMathToPrimerNumbers(level))
    }
}
