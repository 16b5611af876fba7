/*
 * Runs a tap-the-letters-in-order exercise: tiles show the letters of a string-array resource in
 * shuffled order, and the user must tap them from the first letter to the last. onViewCreated must
 * call setup before populateView, because setup makes one tile GONE for a 26-letter alphabet and
 * populateView fills only tiles that are not GONE. abcdario keeps the unshuffled order, and
 * currentPos holds the 1-based position of the next expected letter. onClick checks each tap
 * against both, and a finished round calls populateView again to reshuffle and restart at position
 * 1.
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

class AlphabetFragment : ExerciseFragment(), View.OnClickListener {
    /**
     * Letters in resource order. This list is never shuffled, so a letter's index plus one is its
     * position in the sequence onClick expects.
     */
    private var abcdario = mutableListOf<String>()
    /**
     * 1-based position of the next letter to tap. populateView resets it to 1, and onClick
     * advances it up to abcdario.size.
     */
    private var currentPos = 0
    private var lastLetter = "-"

    /**
     * Overrides ExerciseFragment's help navigation. The argument is the string resource that the
     * help dialog receives.
     */
    override var helpDialogAction: NavDirections = AlphabetFragmentDirections.alphabetToHelpDialog(R.string.language_alphabet_description)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // Asks the host to include this fragment's options menu.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_alphabet, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup runs here rather than in onCreateView because it needs the inflated view to hide a
        // tile. populateView, called last, relies on that tile already being GONE.
        setup()
        setupTextSwitcher()

        // The 27 ids below, textView2 to textView29 without textView5, send their taps to onClick.
        requireView().findViewById<TextView>(R.id.textView2).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView3).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView4).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView6).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView7).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView8).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView9).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView10).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView11).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView12).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView13).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView14).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView15).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView16).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView17).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView18).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView19).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView20).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView21).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView22).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView23).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView24).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView25).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView26).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView27).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView28).setOnClickListener(this@AlphabetFragment)
        requireView().findViewById<TextView>(R.id.textView29).setOnClickListener(this@AlphabetFragment)

        // Called last so that the spare tile is hidden and the switcher's factory exists before
        // the first setText.
        populateView()
    }

    private fun setup() {
        // Copies the resource array into a mutable list. Its size decides how many tiles are used.
        abcdario = resources.getStringArray(R.array.alphabet).toList().toMutableList()
        // A 26-letter alphabet leaves one of the 27 wired tiles spare, so one is made GONE:
        // textView11 in landscape, textView28 otherwise. Any other size keeps every tile.
        if (abcdario.size == 26) {
            requireView().findViewById<TextView>(
                    if (resources.getBoolean(R.bool.landscape)) R.id.textView11 else R.id.textView28).visibility = View.GONE
        }
    }

    private fun setupTextSwitcher() {
        // The factory builds the two TextViews that the switcher alternates between, styled as
        // large bold dark-green capitals. It must be set before any setText call on the switcher.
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
        // Both slides are forced to 200 ms, whatever duration the animation resources declare.
        val slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_from_bottom)
        val slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_to_up)
        slideIn?.duration = durationMillis
        slideOut?.duration = durationMillis

        requireView().findViewById<TextSwitcher>(R.id.fragment_alphabet_text_switcher_last_letter).inAnimation = slideIn
        requireView().findViewById<TextSwitcher>(R.id.fragment_alphabet_text_switcher_last_letter).outAnimation = slideOut
    }

    private fun populateView() {

        //SETUP THE LETTERS
        requireView().findViewById<TextSwitcher>(R.id.fragment_alphabet_text_switcher_last_letter).setText("-")
        // Restarts at the first letter. The switcher has just been reset to the placeholder dash.
        currentPos = 1
        // Shuffled copy used only as a pool of letters to deal. abcdario keeps its order for
        // checking taps.
        val randomABCDario = abcdario.shuffled().toMutableList()
        val textGroup = requireView().findViewById<Group>(R.id.group_text_views)

        // Deals one pool letter to each referenced TextView that is not GONE, so INVISIBLE tiles
        // from the last round become visible again. The group must not hold more such tiles than
        // there are letters, or randomABCDario[0] throws on the empty list.
        for(id in textGroup.referencedIds){
            val view : View? = requireView().findViewById<ConstraintLayout>(R.id.main_layout).getViewById(id)
            if(view is TextView && view.visibility != View.GONE){
                view.text = randomABCDario[0]
                randomABCDario.removeAt(0)
                view.visibility = View.VISIBLE
            }
        }

    }

    override fun onClick(view: View){
        if(view is TextView){
            val letter = view.text.toString()
            // indexOf plus one gives the tapped letter's position: with currentPos 3, only the
            // third array entry matches. A letter not in abcdario gives -1 + 1 = 0, which never
            // matches because currentPos starts at 1.
            if(abcdario.indexOf(letter)+1 == currentPos){
                requireView().findViewById<TextSwitcher>(R.id.fragment_alphabet_text_switcher_last_letter).setText(letter)
                playRandomPop()

                // The last letter completes the round. After the toast, populateView reshuffles
                // every tile and sets currentPos back to 1, so this tile is not hidden.
                if(currentPos == abcdario.size){
                    showCorrectGlideToast()
                    populateView()
                }else{
                    // INVISIBLE rather than GONE keeps the tile's space, so the other tiles do not
                    // move. It also lets populateView refill this tile next round.
                    currentPos++
                    view.visibility = View.INVISIBLE
                }
            }else{
                // A wrong tap leaves currentPos and the tile unchanged.
                showIncorrectToast()
            }
        }
    }

}
