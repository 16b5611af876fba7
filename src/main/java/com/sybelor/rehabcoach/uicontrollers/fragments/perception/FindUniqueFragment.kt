/*
 * Runs a perception exercise in which the player taps the one card whose symbol appears only once
 * among the visible cards. Level 1 uses cards 0 to 4 and level 2 adds cards 5 to 8. Each round,
 * setSymbolPositions shuffles the card positions and picks the unique one. setViews then places a
 * random unique symbol there and puts each other symbol on a pair of the remaining cards, and
 * showViews animates the cards in. A correct tap hides that card briefly and then starts a new
 * round through init, while a wrong tap only shows a toast.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment
import java.util.ArrayList

class FindUniqueFragment : ExerciseFragment(), View.OnClickListener {

    /**
     * Opens the help dialog with the exercise instructions and leaves preferenceKey null.
     */
    override var helpDialogAction: NavDirections =
        FindUniqueFragmentDirections.findUniqueToHelpDialog(R.string.unique_symbol_instructions)

    /**
     * Card position (0 to 8) that holds the unique symbol, set anew each round.
     */
    private var correctSymbolIndex = 0

    companion object {
        private const val numberOfSymbols: Int = 9

        private const val TAG = "UniqueActivity"

    }

    private val args: FindUniqueFragmentArgs by navArgs()
    /**
     * Positions of the paired cards; it always has an even count, 4 or 8, because one of the 5 or
     * 9 positions goes to the unique symbol.
     */
    private var incorrectSymbolsIndex: ArrayList<Int>? = null
    /**
     * Inflated root kept so that setViews and onClick can find image and card views by their
     * resource names.
     */
    private var v: View? = null
    /**
     * Only the value 2 changes behaviour; any other value gets the five-card layout.
     */
    private var level = 1

    /**
     * Card positions in play; onViewCreated fills it with 0 to 4, plus 5 to 8 on level 2.
     */
    private val allPossibleIndeces: MutableList<Int> = mutableListOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        level = args.level
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        // The inflated view is stored in v before it is returned, because later lookups go through
        // v.
        v = inflater.inflate(R.layout.fragment_find_unique, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val spannable = SpannableStringBuilder(getString(R.string.unique_symbol_title))

        // The title string must contain the negative phrase, since indexOf would return -1
        // otherwise; the bold span runs from the phrase's first occurrence to its end.
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            getString(R.string.unique_symbol_title).indexOf(
                getString(R.string.unique_sybmol_title_negative)
            ),
            getString(R.string.unique_symbol_title).indexOf(
                getString(R.string.unique_sybmol_title_negative)
            ) + getString(R.string.unique_sybmol_title_negative).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        requireView().findViewById<TextView>(R.id.tv_unique_title).text = spannable

        allPossibleIndeces.add(0)
        allPossibleIndeces.add(1)
        allPossibleIndeces.add(2)
        allPossibleIndeces.add(3)
        allPossibleIndeces.add(4)

        requireView().findViewById<CardView>(R.id.cardView0).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView1).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView2).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView3).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView4).setOnClickListener(this)

        // Cards 5 to 8 are only made visible and clickable here, so on level 1 they stay in
        // whatever state the layout gives them.
        if (level == 2) {
            requireView().findViewById<CardView>(R.id.cardView5).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.cardView6).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.cardView7).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.cardView8).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.cardView5).setOnClickListener(this)
            requireView().findViewById<CardView>(R.id.cardView6).setOnClickListener(this)
            requireView().findViewById<CardView>(R.id.cardView7).setOnClickListener(this)
            requireView().findViewById<CardView>(R.id.cardView8).setOnClickListener(this)

            allPossibleIndeces.add(5)
            allPossibleIndeces.add(6)
            allPossibleIndeces.add(7)
            allPossibleIndeces.add(8)
        }

        init()
    }

    private fun init(){
        CrashHandler.logEvent(this::class.java.simpleName, "init")

        // Positions must be chosen first, because setViews reads correctSymbolIndex and
        // incorrectSymbolsIndex.
        setSymbolPositions()
        setViews()
        showViews()
    }

    private fun showViews(){
        requireView().findViewById<CardView>(R.id.cardView0).startAnimation(growCardAnimation)
        requireView().findViewById<CardView>(R.id.cardView1).startAnimation(growCardAnimation)
        requireView().findViewById<CardView>(R.id.cardView2).startAnimation(growCardAnimation)
        requireView().findViewById<CardView>(R.id.cardView3).startAnimation(growCardAnimation)
        requireView().findViewById<CardView>(R.id.cardView4).startAnimation(growCardAnimation)

        if(level == 2){
            requireView().findViewById<CardView>(R.id.cardView5).startAnimation(growCardAnimation)
            requireView().findViewById<CardView>(R.id.cardView6).startAnimation(growCardAnimation)
            requireView().findViewById<CardView>(R.id.cardView7).startAnimation(growCardAnimation)
            requireView().findViewById<CardView>(R.id.cardView8).startAnimation(growCardAnimation)
        }
    }

    private fun setSymbolPositions() {
        // The shuffle works on a copy, so allPossibleIndeces keeps its order for later rounds.
        val indexList = MutableList<Int>(allPossibleIndeces.size) { allPossibleIndeces[it] }
        indexList.shuffle()
        // Example: on level 1 the list [0,1,2,3,4] might shuffle to [3,0,4,1,2]; card 3 becomes
        // unique and [0,4,1,2] become the paired positions.
        this.correctSymbolIndex = indexList[0]
        incorrectSymbolsIndex = ArrayList(indexList.subList(1, indexList.size))
    }

    private fun setViews() {

        val symbolList = java.util.ArrayList<String>()
        // Builds drawable names from the prefix plus 0 to 8, so symbols can repeat across rounds
        // but never within one round.
        for (i in 0 until numberOfSymbols) {
            symbolList.add(resources.getString(R.string.puzzle_resource_prefix) + i)
        }
        symbolList.shuffle()

        // The first shuffled name is removed so it cannot also be used as a paired symbol.
        val correctSymbol = symbolList[0]
        symbolList.removeAt(0)
        val resourceCorrectSymbolId: Int = resources.getIdentifier(
            correctSymbol,
            resources.getString(R.string.drawable),
            mContext.packageName
        )
        val correctImageViewId: Int =
            resources.getIdentifier(
                "imageView" + correctSymbolIndex, "id",
                mContext.packageName
            )
        v?.findViewById<ImageView>(correctImageViewId)
            ?.setImageDrawable(ContextCompat.getDrawable(mContext, resourceCorrectSymbolId))

        // Each incorrect symbol is shown on two cards, so only the correct one is unique
        var i = 0
        // Each pass fills two paired positions with the symbol at symbolList[i]. Continuing the
        // example, i=0 puts symbolList[0] on imageView0 and imageView4, and i=2 puts symbolList[2]
        // on imageView1 and imageView2, so only even indices of symbolList are used.
        while (i < incorrectSymbolsIndex!!.size) {
            val resourceIncorrectSymbolId: Int = resources.getIdentifier(
                symbolList[i],
                resources.getString(R.string.drawable),
                mContext.packageName
            )
            val incorrectImageViewId1 =
                resources.getIdentifier(
                    "imageView" + incorrectSymbolsIndex!![i],
                    "id",
                    mContext.packageName
                )
            v?.findViewById<ImageView>(incorrectImageViewId1)
                ?.setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        resourceIncorrectSymbolId
                    )
                )
            // This step moves to the second card of the pair, and the loop relies on the even
            // count so that this index exists.
            i++
            val incorrectImageViewId2 =
                resources.getIdentifier(
                    "imageView" + incorrectSymbolsIndex!![i],
                    "id",
                    mContext.packageName
                )
            v?.findViewById<ImageView>(incorrectImageViewId2)
                ?.setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        resourceIncorrectSymbolId
                    )
                )
            i++
        }
    }

    override fun onClick(view: View) {
        try {
            // The tapped card's number is the last character of its entry name, so "cardView3"
            // gives "3"; this works because positions stay within 0 to 8.
            val viewId: String = resources.getResourceEntryName(view.id).substring(
                resources.getResourceEntryName(view.id).length - 1
            )
            if (this.correctSymbolIndex == viewId.toInt()) {
                v?.findViewById<View>(
                    resources.getIdentifier(
                        "cardView" + viewId.toInt(), "id",
                        mContext.packageName
                    )
                )?.visibility =
                    View.INVISIBLE
                // The card stays hidden until the delayed block below shows it again after 1000 ms
                // and deals a new round.
                showCorrectGlideToast()
                mHandler.postDelayed({
                    v?.findViewById<View>(resources.getIdentifier("cardView$viewId", "id", mContext.packageName))?.visibility = View.VISIBLE
                    init()
                }, 1000)
            } else {
                showIncorrectToast()
            }
        } catch (e: Exception) {
            // Any exception is printed and the tap is otherwise ignored.
            e.printStackTrace()
        }

    }


}
