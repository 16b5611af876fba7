/*
 * Runs a number-ordering exercise in which five cards show five distinct random numbers from 1 to
 * 50 in shuffled colors, and the player must tap them from lowest to highest. init deals a round:
 * it animates the cards in, fills numberPool and the sorted numberCheck, and shuffles colors. It
 * then walks the layout to give each text view the next color and number from the front of those
 * lists. Each card tap passes that card's text to check, which accepts it only if it equals the
 * front of numberCheck. Emptying numberCheck starts a new round after a delay.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.math

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment

class LowToHighFragment: ExerciseFragment(), View.OnClickListener {

    /**
     * Text colors for the current round, removed from the front as each text view is colored.
     */
    private var colors: ArrayList<Int>? = null
    /**
     * Numbers in the order they must be tapped; only the front entry is accepted as the next
     * answer.
     */
    private var numberCheck: ArrayList<Int>? = null
    /**
     * The round's five numbers in display order, removed from the front as text views are filled.
     */
    private var numberPool: ArrayList<Int>? = null
    private var level: Int = 1

    override var helpDialogAction: NavDirections = LowToHighFragmentDirections.lowToHighToHelpDialog(R.string.low_to_high_help_message)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_low_to_high, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the required level argument; LowToHighFragmentArgs.fromBundle throws if the
        // argument is missing.
        val levelArgs: LowToHighFragmentArgs by navArgs()
        level = levelArgs.level

        // Each of these cards is handled by onClick below.
        requireView().findViewById<CardView>(R.id.cardView1).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView3).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView4).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView5).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView7).setOnClickListener(this)

        init()
    }

    private fun init() {
        CrashHandler.logEvent(this::class.java.simpleName, "init")

        // Numbers and colors must be built before setViews, which dereferences both lists with !!
        // and consumes them. Calling init again replaces the lists, so the same path restarts a
        // round.
        showCards()
        chooseNumbers()
        setTextViewColors()
        setViews()
    }

    private fun showCards() {
        val cardHolderView1: View = requireView().findViewById(R.id.cardView1)
        cardHolderView1.startAnimation(growCardAnimation)
        val cardHolderView3: View = requireView().findViewById(R.id.cardView3)
        cardHolderView3.startAnimation(growCardAnimation)
        val cardHolderView4: View = requireView().findViewById(R.id.cardView4)
        cardHolderView4.startAnimation(growCardAnimation)
        val cardHolderView5: View = requireView().findViewById(R.id.cardView5)
        cardHolderView5.startAnimation(growCardAnimation)
        val cardHolderView7: View = requireView().findViewById(R.id.cardView7)
        cardHolderView7.startAnimation(growCardAnimation)
    }

    private fun setViews() {
        // find the textviews in the layout
        val mainLayout: FrameLayout = requireView().findViewById(R.id.main_layout)
        findTextViewsForLayout(mainLayout)
    }

    /**
     * Depth-first walk: groups are recursed into child by child, and each TextView met takes the
     * next entry from both lists; views that are neither are skipped.
     */
    private fun findTextViewsForLayout(v: View) {
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                val child = v.getChildAt(i)
                findTextViewsForLayout(child)
            }

        } else if (v is TextView) {
            setColorForTextView(v)
        }
    }

    private fun setColorForTextView(textView: TextView){
        // Once a list runs out, later text views keep their current color or text, so only the
        // first five text views in traversal order are changed.
        if (colors!!.isNotEmpty()) {
            textView.setTextColor(colors!![0])
            colors!!.removeAt(0)
        }
        if (numberPool!!.isNotEmpty()) {
            textView.text = numberPool!![0].toString()
            numberPool!!.removeAt(0)
        }
    }

    private fun chooseNumbers() {
        numberPool = ArrayList()
        for (i in 1..50) {
            numberPool!!.add(i)
        }

        // Shuffling all 50 numbers and then taking the first five gives five distinct numbers, so
        // numberCheck never holds ties.
        numberPool?.shuffle()
        numberPool = ArrayList(numberPool!!.subList(0, 5))
        // expected click order, consumed from the front as cards are tapped
        numberCheck = ArrayList(numberPool!!)
        // Ascending order: a pool of [12, 40, 3, 27, 9] gives numberCheck [3, 9, 12, 27, 40], so
        // 3 must be tapped first.
        numberCheck!!.sortBy { it }
    }

    /*
        Builds the five text colors and shuffles them so that every card
        gets a different color
     */
    private fun setTextViewColors() {

        colors = ArrayList()

        colors!!.add(Color.RED)
        colors?.add(Color.BLUE)
        colors?.add(ContextCompat.getColor(mContext, R.color.colorPrimary))
        colors?.add(ContextCompat.getColor(mContext, R.color.colorAccent))
        colors?.add(ContextCompat.getColor(mContext, R.color.darkGreen))

        colors?.shuffle()
    }

    override fun onClick(view: View) {

        try {
            if (view is CardView) {

                // Only the first TextView child of the tapped card is checked.
                for (i in 0 until view.childCount) {

                    if (view.getChildAt(i) is TextView) {
                        val child = view.getChildAt(i)
                        check(child as TextView)
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun check(clickedTextView: TextView) {

        try {
            // The card text is parsed back to an Int; text that is not a number throws and lands
            // in the catch below.
            val number = clickedTextView.text.toString().toInt()

            // indexOf returns 0 only for the smallest number still waiting. A card already removed
            // gives -1, so tapping it again counts as wrong. Example: with [9, 12, 27, 40] left,
            // tapping 12 gives index 1 and shows the incorrect toast.
            if (numberCheck!!.indexOf(number) == 0) {
                (clickedTextView.parent as View).startAnimation(shrinkCardAnimation)
                playRandomPop()
                numberCheck!!.removeAt(0)
                if (numberCheck!!.isEmpty()) {
                    showCorrectGlideToast()
                    // The one-second delay lets the last card shrink and the toast show before
                    // init deals again.
                    mHandler.postDelayed({ init() }, 1000)
                }
            } else {
                showIncorrectToast()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(mContext, "Oops!", Toast.LENGTH_SHORT).show()
            // Any failure resets the round with fresh numbers and colors.
            init()
        }
    }

    companion object {
        private const val TAG = "LowToHigh"
    }
}
