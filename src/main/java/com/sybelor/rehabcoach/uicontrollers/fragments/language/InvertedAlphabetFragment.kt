/*
 * Runs the alphabet-tapping exercise backwards: tiles show the resource alphabet at random, and
 * the user must tap from the last letter to the first. Unlike the forward version, populateView
 * redoes everything each round. It reloads the alphabet, hides the spare tile for a 26-letter
 * alphabet, and deals letters by drawing random indexes from abcdario until it is empty. It then
 * refills abcdario with the alphabet reversed. onClick checks taps against that reversed list,
 * using currentPos as the 1-based step, and a completed round calls populateView again.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.language

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment

import java.util.Random

class InvertedAlphabetFragment : ExerciseFragment(), View.OnClickListener {
    /**
     * Used twice per round: first as the pool that letters are drawn from, then, once populateView
     * returns, as the reversed alphabet that onClick checks against.
     */
    private var abcdario = mutableListOf<String>()
    /**
     * 1-based step in the reversed sequence. A value of 1 means the last entry of the resource
     * array is expected next.
     */
    private var currentPos = 0
    /**
     * Dash shown by the switcher before any letter has been tapped.
     */
    private var lastLetter = "-"

    /**
     * Overrides ExerciseFragment's help action and points it at this exercise's instructions text.
     */
    override var helpDialogAction: NavDirections = InvertedAlphabetFragmentDirections.invertedAlphabetToHelpDialog(R.string.abecedario_invertido_instructions)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_alphabet, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first because the factory must exist before populateView calls setText on the
        // switcher.
        setupTextSwitcher()

        // The same 27 tiles as the forward exercise send their taps to onClick. Which of
        // textView11 and textView28 is left out is decided later, in populateView.
        requireView().findViewById<TextView>(R.id.textView2).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView3).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView4).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView6).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView7).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView8).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView9).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView10).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView11).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView12).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView13).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView14).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView15).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView16).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView17).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView18).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView19).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView20).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView21).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView22).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView23).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView24).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView25).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView26).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView27).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView28).setOnClickListener(this@InvertedAlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView29).setOnClickListener(this@InvertedAlphabetFragment)

        populateView()
    }

    private fun setupTextSwitcher() {
        requireView().findViewById<TextSwitcher>(R.id.fragment_alphabet_text_switcher_last_letter).setFactory {
            val textView = AppCompatTextView(mContext)
            textView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen.large_text_size))
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.darkGreen))
            textView.typeface = Typeface.DEFAULT_BOLD
            textView.isAllCaps = true
            textView
        }

        val durationMillis = 200L
        val slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_from_bottom)
        val slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_to_up)
        slideIn?.duration = durationMillis
        slideOut?.duration = durationMillis

        requireView().findViewById<TextSwitcher>(R.id.fragment_alphabet_text_switcher_last_letter).inAnimation = slideIn
        requireView().findViewById<TextSwitcher>(R.id.fragment_alphabet_text_switcher_last_letter).outAnimation = slideOut

        // setCurrentText shows the dash without animation, whereas setText would slide it in.
        requireView().findViewById<TextSwitcher>(R.id.fragment_alphabet_text_switcher_last_letter).setCurrentText(lastLetter)
    }

    private fun populateView() {

        //SETUP THE LETTERS
        requireView().findViewById<TextSwitcher>(R.id.fragment_alphabet_text_switcher_last_letter).setText("-")
        // Restarts at the first step of the reversed order.
        currentPos = 1
        // A fresh copy is needed each round because the loop below empties it.
        abcdario = resources.getStringArray(R.array.alphabet).toMutableList()
        val is26 = abcdario.size == 26
        // Walks every direct child of main_layout by index, not only the letter tiles, so any
        // child TextView that is not GONE receives a letter.
        for(i in 0 until requireView().findViewById<ConstraintLayout>(R.id.main_layout).childCount){
            val view = requireView().findViewById<ConstraintLayout>(R.id.main_layout).getChildAt(i)

            if(is26) {
                //WITH 26 LETTERS ONE TEXT VIEW STAYS HIDDEN
                view.visibility = View.VISIBLE
                // Every child, tile or not, has just been made VISIBLE. Then textView11 in
                // landscape, or textView28 in portrait, becomes the spare. With any other alphabet
                // size, no visibility is reset or hidden here.
                if((resources.getBoolean(R.bool.landscape) && view.id == R.id.textView11) ||
                    (!resources.getBoolean(R.bool.landscape) && view.id == R.id.textView28)){
                    view.visibility = View.GONE
                }
            }

            // Only TextView children that are not GONE receive a letter, so tiles hidden last round
            // are refilled.
            if(view is TextView && view.visibility != View.GONE){
                // Draws a random remaining letter, and removing it keeps letters unique across
                // tiles. If more tiles need letters than the array holds, nextInt(0) throws
                // IllegalArgumentException.
                val randomPos = Random().nextInt(abcdario.size)
                view.text = abcdario[randomPos]
                view.visibility = View.VISIBLE
                abcdario.removeAt(randomPos)
            }
        }
        // Once every letter is dealt, the pool is empty. Adding the alphabet and reversing it
        // therefore leaves last-to-first order: the final array entry sits at index 0 and is
        // expected when currentPos is 1.
        abcdario.addAll(resources.getStringArray(R.array.alphabet).toMutableList())
        abcdario.reverse()
    }

    override fun onClick(view: View){
        if(view is TextView){
            val letter = view.text.toString()
            // Position check against the reversed list. For a 26-entry array, the entry at
            // original index 24 sits at reversed index 1, so it matches when currentPos is 2.
            // Letters not in the list give 0 and never match.
            if(abcdario.indexOf(letter)+1 == currentPos){
                requireView().findViewById<TextSwitcher>(R.id.fragment_alphabet_text_switcher_last_letter).setText(letter)
                playRandomPop()

                // Tapping the array's first entry, which is last in reversed order, ends the
                // round. populateView then redeals the letters and resets visibility and
                // currentPos.
                if(currentPos == abcdario.size){
                    showCorrectGlideToast()
                    populateView()
                }else{
                    // The tile stays laid out and is not GONE, so the next populateView deals it a
                    // letter again.
                    currentPos++
                    view.visibility = View.INVISIBLE
                }
            }else{
                // A wrong tap only shows the toast, and the expected step stays the same.
                showIncorrectToast()
            }
        }
    }

}
