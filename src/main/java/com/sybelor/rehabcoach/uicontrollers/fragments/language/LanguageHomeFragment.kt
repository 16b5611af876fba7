/*
 * Shows the language exercise menu and sends each button tap through one onClick to a navigation
 * action from LanguageHomeFragmentDirections. The first scramble button is shown only until
 * scramble level 1 has been opened once. A boolean under SCRAMBLE_1 in the default shared
 * preferences tracks this: launchScramble writes it and onViewCreated reads it to choose the
 * button's visibility.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.language

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.constants.SCRAMBLE_1
import com.sybelor.rehabcoach.helpers.extensions.navigateSafe

class LanguageHomeFragment : Fragment(), View.OnClickListener {

    private var mContext: Context? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flag is read with a default of false, so on first use the button is visible.
        // INVISIBLE, rather than GONE, keeps the button's space in the layout.
        if (!PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getBoolean(SCRAMBLE_1, false)) {
            requireView().findViewById<Button>(R.id.button_scramble).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.button_scramble).visibility = View.INVISIBLE
        }

        // All six buttons share this fragment as their listener, so onClick must tell them apart
        // by view id.
        requireView().findViewById<Button>(R.id.button_abc_i).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_abc_ii).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_alphabet_inverted).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_vowels).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_scramble).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_scramble_ii).setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onClick(view: View) {
        // Taps from any id not listed here are ignored.
        when (view.id) {
            R.id.button_abc_i -> navigateSafe(LanguageHomeFragmentDirections.languageToAlphabet())
            R.id.button_abc_ii -> navigateSafe(LanguageHomeFragmentDirections.languageToAlphabet2())
            R.id.button_alphabet_inverted -> navigateSafe(LanguageHomeFragmentDirections.languageToInvertedAlphabet())
            R.id.button_vowels -> navigateSafe(LanguageHomeFragmentDirections.languageToVowels())
            // Both scramble levels go through launchScramble, but only level 1 can set the flag.
            R.id.button_scramble -> launchScramble(1)
            R.id.button_scramble_ii -> launchScramble(2)
        }
    }

    private fun launchScramble(level: Int) {
        // Checking the level and visibility means the flag is written only when level 1 opens while
        // its button still shows. The button stays visible in this view until it is created again.
        val button = requireView().findViewById<Button>(R.id.button_scramble)

        // set first level as opened
        if (level == 1 && button != null && button.visibility == View.VISIBLE) {
            // apply() writes in the background. The change shows only the next time onViewCreated
            // runs, such as when the user returns to this screen.
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                .edit()
                .putBoolean(SCRAMBLE_1, true)
                .apply()
        }

        // Navigation happens for every level, whether or not the flag was written. The level
        // travels as the "level" argument that ScrambleFragmentArgs reads.
        navigateSafe(LanguageHomeFragmentDirections.languageToScramble(level))
    }
}
