/*
 * Runs a color round in which the word shown is one color's name painted in a second color, and
 * the player must pick that second, ink color from four labeled buttons. onViewCreated loads the
 * palette and wires the buttons. init draws a round and binds it to the views. match checks a tap
 * and starts a fresh round through init on a right answer. The two nullable fields carry the
 * previous round's pair into the next draw.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.domain.entities.Color
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment
import com.sybelor.rehabcoach.utils.ColorUtils

import java.util.ArrayList
import java.util.Collections
import java.util.Random

class Colors2Fragment : ExerciseFragment() {

    /**
     * Full palette, assigned in onViewCreated before init first reads it.
     */
    lateinit var mColors: ArrayList<Color>
    /**
     * Ink color of the word and the right answer; null until the first init.
     */
    private var mColorToGuess: Color? = null
    /**
     * Color whose name is the word shown; always differs from the answer.
     */
    private var mColorForText: Color? = null
    override var helpDialogAction: NavDirections = Colors2FragmentDirections.colors2ToHelpDialog(R.string.color_2_instructions)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_colors_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mColors = ColorUtils.getColors(mContext)

        // Each listener finds its button again by id and hands it to match, so a tap is judged on
        // the label that init last wrote.
        requireView().findViewById<Button>(R.id.fragment_colors_2_button_choice_1).setOnClickListener {match(requireView().findViewById(R.id.fragment_colors_2_button_choice_1)) }
        requireView().findViewById<Button>(R.id.fragment_colors_2_button_choice_2).setOnClickListener {match(requireView().findViewById(R.id.fragment_colors_2_button_choice_2)) }
        requireView().findViewById<Button>(R.id.fragment_colors_2_button_choice_3).setOnClickListener {match(requireView().findViewById(R.id.fragment_colors_2_button_choice_3))  }
        requireView().findViewById<Button>(R.id.fragment_colors_2_button_choice_4).setOnClickListener {match(requireView().findViewById(R.id.fragment_colors_2_button_choice_4))  }

        init()

    }

    private fun init() {
        CrashHandler.logEvent(this.javaClass.simpleName, "init")

        val colorsTemp = ArrayList<Color>()
        colorsTemp.addAll(mColors)

        // Removing last round's pair keeps both out of this round entirely. On the first call both
        // are null, and nothing is removed unless the palette holds a null.
        colorsTemp.remove(mColorToGuess)
        colorsTemp.remove(mColorForText)

        val colorToGuessIndex = Random().nextInt(colorsTemp.size)
        mColorToGuess = colorsTemp[colorToGuessIndex]
        colorsTemp.removeAt(colorToGuessIndex)

        // Drawn after the answer is removed, so the word never names its own ink. It can still
        // turn up as a wrong choice, since colorsTemp keeps it.
        mColorForText = colorsTemp[Random().nextInt(colorsTemp.size)]

        val incorrectColors = ArrayList<Color>()
        incorrectColors.addAll(colorsTemp)
        Collections.shuffle(incorrectColors)

        val buttonColors: ArrayList<Color> = ArrayList()
        buttonColors.add(mColorToGuess!!)
        // subList needs three colors left here. With nine colors, from the second round on 9 minus
        // the old 2 leaves 7, and minus the answer leaves 6; the first 3 after the shuffle become
        // the wrong choices.
        buttonColors.addAll(incorrectColors.subList(0, 3))
        // Shuffling again puts the right answer on a random button.
        Collections.shuffle(buttonColors)

        // bind colors to buttons
        requireView().findViewById<Button>(R.id.fragment_colors_2_button_choice_1).text = buttonColors[0].name
        requireView().findViewById<Button>(R.id.fragment_colors_2_button_choice_2).text = buttonColors[1].name
        requireView().findViewById<Button>(R.id.fragment_colors_2_button_choice_3).text = buttonColors[2].name
        requireView().findViewById<Button>(R.id.fragment_colors_2_button_choice_4).text = buttonColors[3].name

        // show the name of another color as the text
        requireView().findViewById<TextView>(R.id.fragment_colors_2_textview_color).text = mColorForText?.name

        // paint the text in the color to guess
        requireView().findViewById<TextView>(R.id.fragment_colors_2_textview_color)
            .setTextColor(android.graphics.Color.parseColor(mColorToGuess?.hexValue))
    }

    private fun match(button: Button) {

        // On a miss the same round stays on screen for another try.
        if (button.text == mColorToGuess?.name) {
            playCorrectTone()
            init()
        } else showIncorrectToast()
    }

}
