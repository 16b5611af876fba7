/*
 * Runs the reverse color round. The word names the answer color but is painted in another color,
 * and the four choice buttons get only a tint and a tag from this code. The player must pick the
 * button tinted in the color the word names. onViewCreated loads the palette and wires the
 * buttons. init draws a round and paints it. setButton tints one button and stores its color name
 * as the tag. match compares that tag with the answer and redraws through init on success. The
 * nullable fields carry last round's pair into the next draw, so neither repeats.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.domain.entities.Color
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment
import com.sybelor.rehabcoach.utils.ColorUtils

import java.util.ArrayList
import java.util.Collections
import java.util.Random

class Colors3Fragment : ExerciseFragment() {

    /**
     * Palette assigned in onViewCreated; init needs it set before its first call.
     */
    private lateinit var mColors: ArrayList<Color>
    /**
     * The answer, whose name is the word shown; null before the first round.
     */
    private var mColorToGuess: Color? = null
    /**
     * Ink color of the word, drawn so it never equals the answer.
     */
    private var mColorForText: Color? = null
    override var helpDialogAction: NavDirections = Colors3FragmentDirections.colors3ToHelpDialog(R.string.color_3_instructions)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_colors_3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mColors = ColorUtils.getColors(mContext)

        // Each listener finds its button again by id, so match reads the tag that setButton last
        // wrote.
        requireView().findViewById<Button>(R.id.fragment_colors_3_button_choice_1).setOnClickListener {match(requireView().findViewById(R.id.fragment_colors_3_button_choice_1)) }
        requireView().findViewById<Button>(R.id.fragment_colors_3_button_choice_2).setOnClickListener {match(requireView().findViewById(R.id.fragment_colors_3_button_choice_2)) }
        requireView().findViewById<Button>(R.id.fragment_colors_3_button_choice_3).setOnClickListener {match(requireView().findViewById(R.id.fragment_colors_3_button_choice_3))  }
        requireView().findViewById<Button>(R.id.fragment_colors_3_button_choice_4).setOnClickListener {match(requireView().findViewById(R.id.fragment_colors_3_button_choice_4))  }

        init()

    }

    private fun init() {
        CrashHandler.logEvent(this.javaClass.simpleName, "init")

        val colorsTemp = ArrayList<Color>()
        colorsTemp.addAll(mColors)

        // Removing last round's pair stops either from being reused now. From the second round on,
        // the palette needs at least six colors: two are removed, one becomes the answer, and
        // three more are needed as wrong choices.
        colorsTemp.remove(mColorToGuess)
        colorsTemp.remove(mColorForText)

        val colorToGuessIndex = Random().nextInt(colorsTemp.size)
        mColorToGuess = colorsTemp[colorToGuessIndex]
        colorsTemp.removeAt(colorToGuessIndex)

        // Picked after the answer is removed, so the ink never matches the word. It may still
        // appear as one of the tinted buttons.
        mColorForText = colorsTemp[Random().nextInt(colorsTemp.size)]

        val incorrectColors =
            ArrayList<Color>()
        incorrectColors.addAll(colorsTemp)
        Collections.shuffle(incorrectColors)

        val buttonColors: ArrayList<Color> = ArrayList()
        buttonColors.add(mColorToGuess!!)
        buttonColors.addAll(incorrectColors.subList(0, 3))
        // Random order hides which button holds the answer.
        Collections.shuffle(buttonColors)

        // bind colors to buttons
        setButton(requireView().findViewById(R.id.fragment_colors_3_button_choice_1), buttonColors[0])
        setButton(requireView().findViewById(R.id.fragment_colors_3_button_choice_2), buttonColors[1])
        setButton(requireView().findViewById(R.id.fragment_colors_3_button_choice_3), buttonColors[2])
        setButton(requireView().findViewById(R.id.fragment_colors_3_button_choice_4), buttonColors[3])

        // bind guess color to textview
        requireView().findViewById<TextView>(R.id.fragment_colors_3_textview_color).text = mColorToGuess?.name

        // bind text color to textview
        requireView().findViewById<TextView>(R.id.fragment_colors_3_textview_color)
            .setTextColor(android.graphics.Color.parseColor(mColorForText?.hexValue))
    }


    private fun setButton(button: Button, color: Color) {
        // match compares this tag, not the label, and the lookup below picks the tint from it.
        button.tag = color.name

        try {
            // Names are matched against localized string resources. A color whose name matches
            // none of the nine gets R.color.black as its tint.
            val colorId = when(button.tag) {
                getString(R.string.red) -> R.color.selector_red
                getString(R.string.orange) -> R.color.selector_orange
                getString(R.string.black) -> R.color.selector_black
                getString(R.string.yellow) -> R.color.selector_yellow
                getString(R.string.green) -> R.color.selector_green
                getString(R.string.grey) -> R.color.selector_grey
                getString(R.string.brown) -> R.color.selector_brown
                getString(R.string.purple) -> R.color.selector_purple
                getString(R.string.blue) -> R.color.selector_blue
                else -> R.color.black
            }
            // Any exception raised in this block, including one from getString, is logged and
            // handled by the fallback below.
            button.backgroundTintList = AppCompatResources.getColorStateList(mContext, colorId)
        } catch (e: Exception) {
            // Fallback paints the background drawable directly from hexValue. A background of
            // any other type stays uncolored, and parseColor throws on a string it cannot read.
            CrashHandler.logException(e)
            // The drawable's own type decides how the color is applied.
            when (val background = button.background) {
                is ShapeDrawable -> background.paint.color = android.graphics.Color.parseColor(color.hexValue)
                is GradientDrawable -> background.setColor(android.graphics.Color.parseColor(color.hexValue))
                is ColorDrawable -> background.setColor(android.graphics.Color.parseColor(color.hexValue))
            }
        }


    }

    private fun match(button: Button) {

        // tag.toString() gives the color name set in setButton. A wrong tap leaves the round
        // unchanged.
        if (button.tag.toString() == mColorToGuess?.name) {
            playCorrectTone()
            init()
        } else showIncorrectToast()
    }

}
