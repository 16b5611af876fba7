/*
 * Runs an alphabet-order exercise: a shuffled set of letters is spread over a group of tiles, and
 * the player must tap them from earliest to latest in the alphabet resource. Correct taps show the
 * letter in an animated switcher, play a pop and hide the tile; wrong taps show an error toast.
 * When every tile is cleared, a success toast shows and a fresh shuffled board is dealt. The
 * switcher and the letter list must be set up before populateView runs, because it writes to the
 * switcher and deals from the list.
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
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment

class Alphabet2Fragment : ExerciseFragment(), View.OnClickListener {
    /**
     * Full alphabet in resource order; a letter's index here defines the order the player must
     * follow.
     */
    private var abcdario: ArrayList<String> = ArrayList()
    /**
     * Letters currently on the board that have not yet been tapped correctly.
     */
    private var picked: ArrayList<String> = ArrayList()
    private var lastLetter: String = "-"
    /**
     * Set to 100 when nothing is chosen, otherwise to the 1-based alphabet position of the next
     * letter due.
     */
    private var currentPos = 0

    /**
     * Opens the help dialog with this exercise's instruction string.
     */
    override var helpDialogAction: NavDirections = Alphabet2FragmentDirections
            .alphabet2ToHelpDialog(R.string.abecedario_ii_instructions)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_alphabet_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTextSwitcher()
        setup()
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
        populateView()
    }

    private fun setup() {
        abcdario = resources.getStringArray(R.array.alphabet).toCollection(ArrayList())
    }

    private fun setupTextSwitcher() {
        // The factory must be installed before any setText or setCurrentText call, because the
        // switcher builds its two text views from it.
        requireView().findViewById<TextSwitcher>(R.id.fragment_vowels_text_switcher_last_letter).setFactory {
            AppCompatTextView(mContext).apply {
                layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                )

                setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen.large_text_size))
                setTextColor(ContextCompat.getColor(mContext, R.color.darkGreen))

                typeface = Typeface.DEFAULT_BOLD

                isAllCaps = true
            }
        }

        val inAnim = AnimationUtils.loadAnimation(context, R.anim.slide_from_bottom)
        val outAnim = AnimationUtils.loadAnimation(context, R.anim.slide_to_up)
        // Both animations are shortened to 200 ms so quick successive taps stay readable.
        inAnim?.apply { duration = 200 }
        outAnim?.apply { duration = 200 }

        requireView().findViewById<TextSwitcher>(R.id.fragment_vowels_text_switcher_last_letter).apply {
            inAnimation = inAnim
            outAnimation = outAnim
            // setCurrentText shows the initial "-" without running the animations.
            setCurrentText(lastLetter)
        }

        requireView().findViewById<ConstraintLayout>(R.id.fragment_vowels_layout_text_switcher_container).visibility = View.VISIBLE
    }

    private fun populateView() { // This sets the view elements.
        // Unlike setCurrentText, setText animates the reset back to "-".
        requireView().findViewById<TextSwitcher>(R.id.fragment_vowels_text_switcher_last_letter).setText("-")
        currentPos = 100

        // Dealing from the front of a shuffled copy gives each tile a distinct entry and leaves
        // abcdario in order; the alphabet must hold at least as many entries as the group has
        // tiles.
        val temp = abcdario.shuffled().toMutableList()
        picked.clear()
        // Ids in the group that do not resolve to a TextView are skipped by the safe cast.
        requireView().findViewById<Group>(R.id.group_text_views).referencedIds.forEach {
            (requireView().findViewById<ConstraintLayout>(R.id.main_layout).getViewById(it) as? TextView)
                    ?.apply {
                        text = temp[0]
                        picked.add(temp[0])
                        temp.removeAt(0)
                        visibility = View.VISIBLE
                    }
        }
    }

    override fun onClick(view: View) {
        if (view is TextView) {
            val pickedIndex = abcdario.indexOf(view.text.toString())
            // A tap is correct only if its letter has the lowest alphabet index among the
            // remaining letters. For example, with d, b and k on the board, only b matches;
            // tapping d shows the incorrect toast.
            if (pickedIndex == picked.minOf { abcdario.indexOf(it) }) {
                requireView().findViewById<TextSwitcher>(R.id.fragment_vowels_text_switcher_last_letter).setText(view.text.toString())
                playRandomPop()
                // remove drops the first matching entry, so that letter no longer counts in the
                // minimum check.
                picked.remove(view.text.toString())

                if (picked.isEmpty()) {
                    showCorrectGlideToast()
                    // populateView deals new letters and makes every tile visible again, so the
                    // last tapped tile does not need hiding here.
                    populateView()
                } else {
                    currentPos = nextSmallest()
                    view.visibility = View.INVISIBLE
                }
            } else {
                showIncorrectToast()
            }
        }
    }

    /**
     * Returns the smallest 1-based alphabet position among the remaining letters. With d and k
     * left, it returns 4; with none left, it returns 100.
     */
    private fun nextSmallest(): Int {
        currentPos = 100
        picked.forEach {
            if (abcdario.indexOf(it) + 1 < currentPos)
                currentPos = abcdario.indexOf(it) + 1
        }

        return currentPos
    }
}
