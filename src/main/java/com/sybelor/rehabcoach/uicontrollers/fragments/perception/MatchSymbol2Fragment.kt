/*
 * Runs a shape-matching round: a target symbol is shown on top and nine tiles are dealt, of which
 * one to four belong to the target's family of three shapes and the rest come from the other two
 * families. onViewCreated collects the tiles and wires taps, startExercise resets the tiles and
 * deals a round, and onClick consumes their tags. The tile tags and correctSymbolsCount are the
 * state shared between dealing and tapping. When the count reaches zero, a new round is dealt one
 * second later.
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
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment
import java.util.Collections
import java.util.Random

class MatchSymbol2Fragment : ExerciseFragment(), View.OnClickListener {
    companion object {
        private const val TAG = "MatchSymbol2"
        /**
         * Count of symbol identifiers generated in setViews, equal to the number of tiles.
         */
        private const val numberOfSymbols = 9
    }

    /**
     * Set to 1..4 when a round is dealt, then counted down by each correct tap; zero ends the
     * round.
     */
    private var correctSymbolsCount = 0
    /**
     * The previous round's target identifier, kept out of the next draw so two rounds in a row
     * never show the same target; null before the first round.
     */
    private var mLastCorrectSymbol: String? = null
    private val allSymbols = arrayListOf<Int>()
    private val allImageViews = arrayListOf<ImageView>()

    /**
     * Drawable ids for the nine shapes; setViews groups them into the families {0,7,8}, {1,2,3}
     * and {4,5,6}.
     */
    var shape0: Int = R.drawable.puzzle_0
    var shape7: Int = R.drawable.puzzle_7
    var shape8: Int = R.drawable.puzzle_8
    var shape1: Int = R.drawable.puzzle_1
    var shape2: Int = R.drawable.puzzle_2
    var shape3: Int = R.drawable.puzzle_3
    var shape4: Int = R.drawable.puzzle_4
    var shape5: Int = R.drawable.puzzle_5
    var shape6: Int = R.drawable.puzzle_6


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_match_symbol_ii, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cleared first so a recreated view does not leave stale tiles from an earlier view in the
        // list.
        allImageViews.clear()
        allImageViews.add(requireView().findViewById(R.id.imageView0))
        allImageViews.add(requireView().findViewById(R.id.imageView1))
        allImageViews.add(requireView().findViewById(R.id.imageView2))
        allImageViews.add(requireView().findViewById(R.id.imageView3))
        allImageViews.add(requireView().findViewById(R.id.imageView4))
        allImageViews.add(requireView().findViewById(R.id.imageView5))
        allImageViews.add(requireView().findViewById(R.id.imageView6))
        allImageViews.add(requireView().findViewById(R.id.imageView7))
        allImageViews.add(requireView().findViewById(R.id.imageView8))

        // One listener handles every tile; onClick tells them apart by tag.
        for (imageView in allImageViews) {
            imageView.setOnClickListener(this)
        }

        setTitle()
        startExercise()
    }

    private fun setTitle() {
        val sb = SpannableStringBuilder(
                getString(R.string.match_symbol_ii_title)
        )

        // Each phrase is bolded at its first occurrence within the title; the span end is
        // exclusive.
        var start = getString(R.string.match_symbol_ii_title).indexOf(getString(R.string.same_shape))
        var end = start + getString(R.string.same_shape).length
        sb.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        start = getString(R.string.match_symbol_ii_title).indexOf(getString(R.string.regardless))
        end = start + getString(R.string.regardless).length
        sb.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        requireView().findViewById<TextView>(R.id.fragment_match_symbol_ii_text_view_title).text =
                sb
    }

    /**
     * Order matters: tags are reset before setViews writes new ones, and the count must be set
     * before setViews uses it to slice the correct shapes.
     */
    private fun startExercise() {
        showAll()
        clearTags()
        setAmountOfSymbols()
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

    /**
     * A blank tag is neither CORRECT nor INCORRECT, so a tap on it goes to the miss branch in
     * onClick.
     */
    private fun clearTags() {
        for (imageView in allImageViews) {
            imageView.tag = ""
        }
    }

    private fun setAmountOfSymbols() {
        // nextInt(4) yields 0..3, so between 1 and 4 tiles per round are correct.
        correctSymbolsCount = Random().nextInt(4) + 1
    }

    private fun setViews() {
        /**
         * Choose 1 correct symbol.
         * Set top symbol the same form.
         */
        val allIdentifiers = arrayListOf<String>()
        for (i in 0 until numberOfSymbols) {
            allIdentifiers.add(getString(R.string.puzzle_resource_prefix) + i)
        }
        // On the first round this removes nothing. Later it drops the previous target, which is
        // added back after the draw so it can be picked again in the round after.
        allIdentifiers.remove(mLastCorrectSymbol)
        Collections.shuffle(allIdentifiers)
        val chosenSymbol = allIdentifiers[0]
        allIdentifiers.removeAt(0)
        if (mLastCorrectSymbol != null) {
            allIdentifiers.add(mLastCorrectSymbol!!)
        }
        mLastCorrectSymbol = chosenSymbol

        // The identifier is resolved by name at runtime to a drawable id in the package of
        // mContext.
        val resourceId: Int = resources.getIdentifier(chosenSymbol, resources.getString(R.string.drawable), mContext.packageName)
        requireView().findViewById<ImageView>(R.id.iv_chosen_symbol).setImageDrawable(
                ContextCompat.getDrawable(
                        mContext,
                        resourceId)
        )

        /**
         * Set second array with shapes of that symbol for correct symbols
         * Set third array with shapes of other symbols
         * Generate Views out of the done symbols.
         */

        val correctShapes = arrayListOf<Int>()
        val incorrectShapes = arrayListOf<Int>()
        // Each branch puts the target's family, twice each, into correctShapes (6 entries) and the
        // other six shapes, twice each, into incorrectShapes (12 entries), enough to fill any
        // leftover tiles.
        when (chosenSymbol) {
            "puzzle_0", "puzzle_7", "puzzle_8" -> {
                for (i in 0 until 2) {
                    correctShapes.add(shape0)
                    correctShapes.add(shape7)
                    correctShapes.add(shape8)
                }

                incorrectShapes.add(shape1)
                incorrectShapes.add(shape1)
                incorrectShapes.add(shape2)
                incorrectShapes.add(shape2)
                incorrectShapes.add(shape3)
                incorrectShapes.add(shape3)
                incorrectShapes.add(shape4)
                incorrectShapes.add(shape4)
                incorrectShapes.add(shape5)
                incorrectShapes.add(shape5)
                incorrectShapes.add(shape6)
                incorrectShapes.add(shape6)
            }
            "puzzle_1", "puzzle_2", "puzzle_3" -> {
                for (i in 0 until 2) {
                    correctShapes.add(shape1)
                    correctShapes.add(shape2)
                    correctShapes.add(shape3)
                }

                incorrectShapes.add(shape0)
                incorrectShapes.add(shape0)
                incorrectShapes.add(shape7)
                incorrectShapes.add(shape7)
                incorrectShapes.add(shape8)
                incorrectShapes.add(shape8)
                incorrectShapes.add(shape4)
                incorrectShapes.add(shape4)
                incorrectShapes.add(shape5)
                incorrectShapes.add(shape5)
                incorrectShapes.add(shape6)
                incorrectShapes.add(shape6)
            }
            "puzzle_4", "puzzle_5", "puzzle_6" -> {
                for (i in 0 until 2) {
                    correctShapes.add(shape4)
                    correctShapes.add(shape5)
                    correctShapes.add(shape6)
                }

                incorrectShapes.add(shape0)
                incorrectShapes.add(shape0)
                incorrectShapes.add(shape7)
                incorrectShapes.add(shape7)
                incorrectShapes.add(shape8)
                incorrectShapes.add(shape8)
                incorrectShapes.add(shape1)
                incorrectShapes.add(shape1)
                incorrectShapes.add(shape2)
                incorrectShapes.add(shape2)
                incorrectShapes.add(shape3)
                incorrectShapes.add(shape3)
            }
        }

        Collections.shuffle(correctShapes)
        Collections.shuffle(incorrectShapes)

        // Correct shapes go first, so all of them get placed. With a count of 3, finalSymbols
        // holds 3 correct plus 12 incorrect, and the nine tiles take the 3 correct and the first 6
        // incorrect. The subList is copied, so removing from finalSymbols leaves correctShapes
        // intact.
        val correctShapesChosen = correctShapes.subList(0, correctSymbolsCount)
        val finalSymbols = ArrayList<Int>(correctShapesChosen)
        finalSymbols.addAll(incorrectShapes)

        // The tiles, not the symbols, are shuffled, so the correct shapes land in random positions
        // while allImageViews keeps its order.
        val allImageViewsTemp = ArrayList<ImageView>(allImageViews)
        Collections.shuffle(allImageViewsTemp)

        for (imageView in allImageViewsTemp) {
            imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                            mContext,
                            finalSymbols[0]
                    )
            )

            // correctShapes holds only the target's family, so membership separates matching tiles
            // from all others.
            if (correctShapes.contains(finalSymbols[0])) {
                imageView.tag = "CORRECT"
            } else {
                imageView.tag = "INCORRECT"
            }
            finalSymbols.removeAt(0)
        }

    }

    /**
     * Opens the help dialog with this exercise's instruction text.
     */
    override var helpDialogAction: NavDirections =
        MatchSymbol2FragmentDirections.matchSymbol2ToHelpDialog(
            R.string.match_symbol_ii_instructions
        )

    override fun onClick(view: View) {
        try {
            // Blank or missing tags fall to the else branch, so taps on already found tiles count
            // as misses.
            if (view is ImageView && view.tag != null && view.tag.toString() == "CORRECT") {
                playRandomPop()
                (view.parent as View).startAnimation(shrinkCardAnimation)
                // A found card counts once: untagged, a second tap on it is a miss.
                view.tag = ""
                correctSymbolsCount--
                if (correctSymbolsCount == 0) {
                    showCorrectGlideToast()
                    // The next round starts one second after the last correct tile is found.
                    mHandler.postDelayed({ startExercise() }, 1000)
                }
            } else {
                showIncorrectToast()
            }
        } catch (e: Exception) {
            // An exception during a tap is printed and the tap is otherwise ignored.
            e.printStackTrace()
        }
    }
}
