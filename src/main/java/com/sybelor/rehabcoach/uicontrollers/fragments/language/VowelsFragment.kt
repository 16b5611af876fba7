/*
 * Runs a vowel-picking exercise. onViewCreated loads the vowel and consonant string arrays,
 * listens on fifteen text views, and then calls populateView, which deals a shuffled mix of
 * letters onto the children of main_layout. Each tap checks the tapped text against the vowel
 * list: a hit hides the view and raises vowelCount, while a miss shows an incorrect toast. When
 * vowelCount reaches the number of vowels, a correct toast is shown and populateView resets the
 * count and deals a new round.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment

class VowelsFragment : ExerciseFragment(), View.OnClickListener {

    private lateinit var vowels: ArrayList<String>
    private lateinit var consonants: ArrayList<String>
    private var vowelCount: Int = 0

    /**
     * Points the help dialog at the vowel instructions string, passed as the dialog's message
     * resource id.
     */
    override var helpDialogAction: NavDirections =
        VowelsFragmentDirections.vowelsToHelpDialog(R.string.vowels_instructions)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_vowels, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.textView1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView3).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView4).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView5).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView6).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView7).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView8).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView9).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView10).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView11).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView12).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView13).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView14).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView15).setOnClickListener(this)

        // Both lists must be loaded before populateView runs, because populateView and onClick
        // read them.
        consonants = ArrayList(resources.getStringArray(R.array.consonants).asList())
        vowels = ArrayList(resources.getStringArray(R.array.vowels).asList())

        populateView()
    }

    private fun populateView() {
        // The count restarts at zero each round, so the next completion is measured from a fresh
        // start.
        vowelCount = 0
        // Vowels come first so take() keeps every vowel when there are more letters than children.
        // For example, with 5 vowels, 21 consonants and 15 children, a round shows all 5 vowels
        // and the first 10 consonants.
        val textList = ArrayList(vowels)
        textList.addAll(consonants)

        var i = 0
        // The shuffle happens after take(), so which consonants appear is fixed by array order and
        // only their positions change.
        for (text in textList.take(requireView().findViewById<ConstraintLayout>(R.id.main_layout).childCount).shuffled()) {
            // i advances for every child, so a child that is not a TextView still uses up one
            // letter. Setting VISIBLE brings back views hidden in the previous round.
            val view = requireView().findViewById<ConstraintLayout>(R.id.main_layout).getChildAt(i)

            if (view is TextView) {
                view.text = text
                view.visibility = View.VISIBLE
            }
            i++
        }
    }

    override fun onClick(view: View) {
        if (view is TextView) {

            val text = view.text.toString()
            // The match is exact string equality against the vowel list. Any text not found there
            // counts as a wrong tap.
            val foundIndex = this.vowels.indexOf(text)

            if (foundIndex != -1) {
                vowelCount++
                view.visibility = View.INVISIBLE
                playRandomPop()

                // The round ends after one hit per vowel in the list. For example, 5 vowels need 5
                // hits, which all fit on screen only when main_layout has at least 5 children.
                if (vowelCount == vowels.size) {
                    showCorrectGlideToast()
                    populateView()
                }
            } else {
                showIncorrectToast()
            }
        }
    }
}
