/*
 * Runs a symbol-matching exercise on a grid of nine cards. Each round shows a target symbol,
 * places it on one to three random cards and fills the rest with other symbols, and the player
 * taps every card holding the target. A round runs showAll, setAmountOfSymbols, setSymbolPositions
 * and setViews in that order, because each step reads the fields the previous one wrote. onClick
 * shrinks each correct card that is tapped, and when none remain it schedules the next round.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment

import java.util.Collections
import java.util.Random

class MatchSymbolFragment : ExerciseFragment(), View.OnClickListener {

    /**
     * Opens the help dialog with this exercise's instruction text; no preference key is passed, so
     * it stays null.
     */
    override var helpDialogAction: NavDirections = MatchSymbolFragmentDirections.matchSymbolToHelpDialog(R.string.match_symbol_instructions)

    /**
     * Number of cards showing the target this round, from 1 to 3; it must be set before
     * setSymbolPositions reads it.
     */
    private var correctSymbolsCount: Int = 0

    /**
     * Grid positions (0 to 8) that still hold an unfound target; onClick removes entries, and an
     * empty list ends the round.
     */
    private lateinit var correctSymbolsIndex: ArrayList<Int>
    /**
     * Grid positions holding other symbols; there are 6 to 8 of them, never more than the 8
     * candidates setViews keeps after taking out the target.
     */
    private lateinit var incorrectSymbolsIndex: ArrayList<Int>
    /**
     * Resource name of the previous round's target, null before the first round.
     */
    private var mLastCorrectSymbol: String? = null

    /**
     * Inflated layout kept from onCreateView; setViews and onClick look up image and card views
     * through it.
     */
    private var v: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        v = inflater.inflate(R.layout.fragment_match_symbol, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CardView>(R.id.cardView0).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView1).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView2).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView3).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView4).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView5).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView6).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView7).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cardView8).setOnClickListener(this)

        startExercise()
    }

    private fun startExercise() {
        // Replays the grow animation on all nine cards, which brings back the cards shrunk during
        // the previous round.
        showAll()

        setAmountOfSymbols()
        setSymbolPositions()
        setViews()
    }

    private fun showAll() {
        requireView().findViewById<CardView>(R.id.cardView0).startAnimation(growCardAnimation)
        requireView().findViewById<CardView>(R.id.cardView1).startAnimation(growCardAnimation)
        requireView().findViewById<CardView>(R.id.cardView2).startAnimation(growCardAnimation)
        requireView().findViewById<CardView>(R.id.cardView3).startAnimation(growCardAnimation)
        requireView().findViewById<CardView>(R.id.cardView4).startAnimation(growCardAnimation)
        requireView().findViewById<CardView>(R.id.cardView5).startAnimation(growCardAnimation)
        requireView().findViewById<CardView>(R.id.cardView6).startAnimation(growCardAnimation)
        requireView().findViewById<CardView>(R.id.cardView7).startAnimation(growCardAnimation)
        requireView().findViewById<CardView>(R.id.cardView8).startAnimation(growCardAnimation)
    }

    private fun setViews() {
        val possibleSymbols = ArrayList<String?>()
        for(i in 0 until numberOfSymbols){
            // Each candidate name is the prefix string followed by 0 to 8, and is resolved later
            // as a drawable resource by that name.
            possibleSymbols.add(getString(R.string.puzzle_resource_prefix) + i)
        }

        // The previous round's symbol is not chosen again as the correct one
        possibleSymbols.remove(mLastCorrectSymbol)

        Collections.shuffle(possibleSymbols)

        // After the shuffle, the first candidate becomes the target; on the first round the
        // removal above matches nothing, so all nine names are candidates.
        val correctSymbol = possibleSymbols[0]
        possibleSymbols.removeAt(0)
        // The old target goes back into the pool so it can appear as a distractor, and 8
        // candidates always remain: 9, minus the old target, minus the new one, plus the old one
        // back.
        mLastCorrectSymbol?.let {
            possibleSymbols.add(it)
        }

        mLastCorrectSymbol = correctSymbol

        val correctSymbolResId = resources.getIdentifier(correctSymbol, resources.getString(R.string.drawable),
                mContext.packageName)

        requireView().findViewById<ImageView>(R.id.iv_chosen_symbol)
                .setImageDrawable(ContextCompat.getDrawable(mContext, correctSymbolResId))

        for(i in correctSymbolsIndex){
            val imageViewId = resources.getIdentifier("imageView" + i, "id",
                    mContext.packageName)
            v?.findViewById<ImageView>(imageViewId)?.
            setImageDrawable(ContextCompat.getDrawable(mContext, correctSymbolResId))
        }

        // Distractors are taken in order from the shuffled pool, so no two incorrect cards share a
        // symbol and none shows the target.
        for(i in 0 until incorrectSymbolsIndex.size) {
            val incorrectSymbolResId = resources.getIdentifier(possibleSymbols[i], resources.getString(R.string.drawable),
                    mContext.packageName)

            val imageViewId = resources.getIdentifier("imageView" + incorrectSymbolsIndex[i], "id",
                    mContext.packageName)
            v?.findViewById<ImageView>(imageViewId)?.
            setImageDrawable(ContextCompat.getDrawable(mContext, incorrectSymbolResId))
        }
    }

    private fun setAmountOfSymbols(){
        // nextInt(3) gives 0 to 2, so the count is 1 to 3.
        correctSymbolsCount = Random().nextInt(3) + 1
    }

    private fun setSymbolPositions(){
        val availablePositions = ArrayList<Int>()
        for(i in 0 until numberOfSymbols){
            availablePositions.add(i)
        }
        Collections.shuffle(availablePositions)
        // The first correctSymbolsCount shuffled positions hold the target and the rest hold
        // distractors; with a count of 2, for example, the lists get 2 and 7 positions. Copying
        // into new lists detaches them from availablePositions.
        correctSymbolsIndex = ArrayList(availablePositions.subList(0, correctSymbolsCount))

        incorrectSymbolsIndex = ArrayList(availablePositions.subList(correctSymbolsCount, availablePositions.size))
    }

    override fun onClick(view: View){
        try {
            // The last character of the card's resource name is its position
            val clickedPosition = resources.getResourceEntryName(view.id).substring(resources.getResourceEntryName(view.id).length - 1).toInt()

            if (correctSymbolsIndex.indexOf(clickedPosition) != -1){
                playRandomPop()
                // Because the position is removed, the round ends only after every target card has
                // been tapped once.
                correctSymbolsIndex.removeAt(correctSymbolsIndex.indexOf(clickedPosition))
                val cardViewNameId = resources.getIdentifier("cardView" + clickedPosition, "id",
                        mContext.packageName)
                v?.findViewById<View>(cardViewNameId)?.startAnimation(shrinkCardAnimation)
                if (correctSymbolsIndex.size == 0) {
                    showCorrectGlideToast()
                    // Starting a new round rebuilds both position lists and every image.
                    mHandler.postDelayed({ startExercise() }, 1000)
                }
            }else{
                showIncorrectToast()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "MatchSymbol"
        /**
         * Grid size; positions and symbol names both run from 0 to this value minus 1.
         */
        private const val numberOfSymbols = 9
    }
}
