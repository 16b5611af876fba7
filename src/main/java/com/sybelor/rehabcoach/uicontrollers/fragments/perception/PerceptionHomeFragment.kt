/*
 * Shows the perception menu and sends each of its eight buttons to the matching exercise screen.
 * onViewCreated registers the fragment as the click listener for every button. onClick turns the
 * tapped button's id into navigation directions and passes them to navigateSafe.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.helpers.extensions.navigateSafe

class PerceptionHomeFragment : Fragment(), View.OnClickListener {

    /**
     * Holds the context given in onAttach; it is null until then.
     */
    private var mContext: Context? = null

    override fun onAttach(context: Context){
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_perception_subsection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every button wired here needs a matching branch in onClick, or tapping it navigates
        // nowhere.
        requireView().findViewById<Button>(R.id.button_match_symbol).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_match_symbol_ii).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_find_unique).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_find_unique_ii).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_quantities).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_colors).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_colors_2).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_colors_3).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        val directions = when(view.id){
            R.id.button_match_symbol -> PerceptionHomeFragmentDirections.actionPerceptionToMatchSymbol()
            R.id.button_match_symbol_ii -> PerceptionHomeFragmentDirections.actionPerceptionToMatchSymbol2()
            // Both find unique buttons use the same action and differ only in the level argument,
            // 1 or 2.
            R.id.button_find_unique -> PerceptionHomeFragmentDirections.actionPerceptionToFindUnique(1)
            R.id.button_find_unique_ii -> PerceptionHomeFragmentDirections.actionPerceptionToFindUnique(2)
            R.id.button_quantities -> PerceptionHomeFragmentDirections.actionPerceptionToPhotoQuantities()
            R.id.button_colors -> PerceptionHomeFragmentDirections.actionPerceptionToColors()
            R.id.button_colors_2 -> PerceptionHomeFragmentDirections.actionPerceptionToColors2()
            R.id.button_colors_3 -> PerceptionHomeFragmentDirections.actionPerceptionToColors3()
            else -> null
        }

        // An id with no branch yields null, and then no navigation happens.
        directions?.let { navigateSafe(it) }
    }

}
