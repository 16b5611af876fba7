/*
 * Runs a color-recognition exercise: a card is tinted with a randomly picked color, and four
 * buttons show that color's name plus three others in shuffled order. onViewCreated registers this
 * fragment as the click listener for the four choice buttons and draws the first round. A click
 * whose label matches the target name plays a tone and calls populateView for a new round; any
 * other label shows a toast. The picked color stays in mColorToGuess between rounds, so the next
 * round can exclude it.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.domain.entities.Color
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment
import com.sybelor.rehabcoach.utils.ColorUtils

import java.util.Random

import android.graphics.Color as AndroidColor

class ColorsFragment : ExerciseFragment(), View.OnClickListener {

    /**
     * Null until the first populateView call; afterwards it holds the current round's target
     * color, which the next round reads to avoid repeating it.
     */
    var mColorToGuess: Color? = null
    var mColorToGuessName: String? = null
    var mColorToGuessValue: String? = null
    override var helpDialogAction: NavDirections = ColorsFragmentDirections.colorsToHelpDialog(R.string.color_instructions)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_colors, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.button_choice_1).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_choice_2).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_choice_3).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_choice_4).setOnClickListener(this)

        populateView()
    }

    private fun populateView() {
        var colors = ColorUtils.getColors(mContext)
        // Avoid asking for the same color twice in a row
        val previousColor = mColorToGuess
        if (previousColor != null) {
            colors = ColorUtils.removeByName(previousColor.name, colors)
        }
        // The list must not be empty here, because Random.nextInt throws for a bound of zero.
        mColorToGuess = colors[Random().nextInt(colors.size)]
        mColorToGuessValue = mColorToGuess!!.hexValue
        mColorToGuessName = mColorToGuess!!.name


        val cardBackground = requireView().findViewById<CardView>(R.id.cv_color_guess).background
        // hexValue must be a string parseColor accepts, such as "#RRGGBB"; any other text throws
        // IllegalArgumentException.
        cardBackground.setTint(AndroidColor.parseColor(mColorToGuessValue))
        requireView().findViewById<CardView>(R.id.cv_color_guess).startAnimation(growCardAnimation)

        requireView().findViewById<CardView>(R.id.cv_color_guess).background = cardBackground


        val colorsToSelectList = mutableListOf<Color?>()
        colorsToSelectList.add(mColorToGuess)

        // Decoys come from a fresh list without only the current target, so the previous round's
        // color may still appear as a wrong choice.
        var colorsList = ColorUtils.getColors( mContext)
        colorsList = ColorUtils.removeByName(mColorToGuessName, colorsList)

        // Pick three distinct decoy colors
        for (i in 0..2) {
            // Each pass removes the color it picked, so the decoys never repeat. This needs at
            // least four colors in total; for example, with exactly four the bounds go 3, 2, 1.
            val randomIndex = Random().nextInt(colorsList.size)
            val color = colorsList[randomIndex]
            colorsToSelectList.add(color)
            colorsList.removeAt(randomIndex)

        }

        // Assign the candidate colors to the buttons in random order
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.main_layout).childCount) {
            val child = requireView().findViewById<LinearLayout>(R.id.main_layout).getChildAt(i)
            if (child is Button) {
                // Picking without replacement shuffles the four candidates: the first button draws
                // from 4, then 3, 2, 1. A fifth Button in main_layout would reach nextInt(0) and
                // throw.
                val randomIndex = Random().nextInt(colorsToSelectList.size)
                val color = colorsToSelectList[randomIndex]
                child.text = color!!.name
                child.visibility = View.VISIBLE
                colorsToSelectList.removeAt(randomIndex)
            }
        }

    }

    /**
     * Clicks from views other than Buttons are ignored.
     */
    override fun onClick(view: View) {
        if (view is Button) {
            // The match is case-insensitive and compares the button's label, set from the color
            // name above, with the stored target name.
            if (view.text.toString().equals(mColorToGuessName, true)) {
                playCorrectTone()
                populateView()
            } else {
                showIncorrectToast()
            }
        }
    }
}
