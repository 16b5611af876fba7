/*
 * Runs a multiple-choice arithmetic drill at one of three levels read from the navigation
 * arguments. Once the view exists, init() picks the generator for the level. The generator writes
 * the equation into the operation view, stores the answer as text in the hidden result view, and
 * fills the four choice views with the answer plus distractors. onClick compares a tapped choice's
 * text with that hidden result text. A match reveals the answer, disables the choices and
 * schedules init() again after one second, so rounds repeat. Levels 1 and 2 pass the answer to
 * their option methods through the mFirstNumber/mSecondNumber/mResult fields, while level 3 passes
 * it as a parameter.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.math

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment
import kotlinx.android.synthetic.main.fragment_math_operations.*
import java.util.Random

class MathOperationsFragment : ExerciseFragment(), View.OnClickListener {

    /**
     * Overwritten from the navigation arguments in onViewCreated; only 1, 2 and 3 produce an
     * equation in init().
     */
    private var level = 1
    private var mFirstNumber = 0
    private var mSecondNumber = 0
    private var mResult = 0
    /**
     * Help dialog destination carrying the math instructions string; overrides the property
     * declared by ExerciseFragment.
     */
    override var helpDialogAction: NavDirections = MathOperationsFragmentDirections.mathOperationsToHelpDialog(R.string.math_instructions)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_math_operations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lazily reads the required level argument; MathOperationsFragmentArgs.fromBundle throws
        // if it is missing.
        val args: MathOperationsFragmentArgs by navArgs()
        level = args.level

        fragment_math_operations_text_view_choice_1.setOnClickListener(this@MathOperationsFragment)
        fragment_math_operations_text_view_choice_2.setOnClickListener(this@MathOperationsFragment)
        fragment_math_operations_text_view_choice_3.setOnClickListener(this@MathOperationsFragment)
        fragment_math_operations_text_view_choice_4.setOnClickListener(this@MathOperationsFragment)
        // Starts the first round; every later round is started from onClick after a correct
        // answer.
        init()
    }

    private fun init() {
        CrashHandler.logEvent(this::class.java.simpleName, "init")
        // Any other level leaves the screen without an equation or choices.
        when (level) {
            1 -> generateEquationLevel1()
            2 -> generateEquationLevel2()
            3 -> generateEquationLevel3()
        }
    }

    private fun generateEquationLevel1() {
        fragment_math_operations_text_view_result.visibility = View.INVISIBLE
        var operation = ""
        // nextInt(2) gives 0 or 1, so addition and subtraction are equally likely.
        val randomOperation = Random().nextInt(2)
        if (randomOperation == 1) {
            operation = " + "
            // The sum stays within 2..20: first is 1..15 and second is 1..(20 - first), e.g. first
            // 15 allows second 1..5 and a sum of at most 20.
            mFirstNumber = Random().nextInt(15) + 1
            mSecondNumber = Random().nextInt(20 - mFirstNumber) + 1
            mResult = mFirstNumber + mSecondNumber
        } else {
            operation = " - "
            // The difference stays within 1..19: first is 5..20 and second is 1..(first - 1), e.g.
            // first 5 allows second 1..4 and a result of 1..4.
            mFirstNumber = Random().nextInt(16) + 5
            mSecondNumber = Random().nextInt(mFirstNumber - 1) + 1
            mResult = mFirstNumber - mSecondNumber
        }
        fragment_math_operations_text_view_operation.text = "$mFirstNumber$operation$mSecondNumber = "
        // The answer is kept as text in the invisible result view; onClick matches choices against
        // this text.
        fragment_math_operations_text_view_result.text = mResult.toString()
        generateOptionsLevel1()
    }

    private fun generateOptionsLevel1() {
        // Distractor pool is 1..20 without the answer, 19 values, the same range level 1 answers
        // fall in.
        val array = arrayListOf<Int>()
        for (i in 1..20) {
            if (i == mResult) {
                continue
            }
            array.add(i)
        }
        // remove with an Int element deletes that value rather than an index, so the four picks
        // are distinct.
        fragment_math_operations_text_view_choice_1.text = array[Random().nextInt(array.size)].toString().also { array.remove(it.toInt()) }
        fragment_math_operations_text_view_choice_2.text = array[Random().nextInt(array.size)].toString().also { array.remove(it.toInt()) }
        fragment_math_operations_text_view_choice_3.text = array[Random().nextInt(array.size)].toString().also { array.remove(it.toInt()) }
        fragment_math_operations_text_view_choice_4.text = array[Random().nextInt(array.size)].toString().also { array.remove(it.toInt()) }

        // One random slot is overwritten with the answer, so exactly one choice is correct.
        when (Random().nextInt(4)) {
            0 -> fragment_math_operations_text_view_choice_1.text = mResult.toString()
            1 -> fragment_math_operations_text_view_choice_2.text = mResult.toString()
            2 -> fragment_math_operations_text_view_choice_3.text = mResult.toString()
            3 -> fragment_math_operations_text_view_choice_4.text = mResult.toString()
        }
        enableButtons()
    }

    private fun generateEquationLevel2() {
        fragment_math_operations_text_view_result.visibility = View.INVISIBLE

        // Factors 1..6 give products from 1 to 36.
        mFirstNumber = Random().nextInt(6) + 1
        mSecondNumber = Random().nextInt(6) + 1
        mResult = mFirstNumber * mSecondNumber

        fragment_math_operations_text_view_operation.text = "$mFirstNumber x $mSecondNumber = "
        fragment_math_operations_text_view_result.text = mResult.toString()
        generateOptionsLevel2()
    }

    private fun generateOptionsLevel2() {
        // Distractors come from 1..25 with the answer left out.
        val array = arrayListOf<Int>()
        for (i in 1..25) {
            if (i == mResult) {
                continue
            }
            array.add(i)
        }
        fragment_math_operations_text_view_choice_1.text = array[Random().nextInt(array.size)].toString().also { array.remove(it.toInt()) }
        fragment_math_operations_text_view_choice_2.text = array[Random().nextInt(array.size)].toString().also { array.remove(it.toInt()) }
        fragment_math_operations_text_view_choice_3.text = array[Random().nextInt(array.size)].toString().also { array.remove(it.toInt()) }
        fragment_math_operations_text_view_choice_4.text = array[Random().nextInt(array.size)].toString().also { array.remove(it.toInt()) }

        when (Random().nextInt(4)) {
            0 -> fragment_math_operations_text_view_choice_1.text = mResult.toString()
            1 -> fragment_math_operations_text_view_choice_2.text = mResult.toString()
            2 -> fragment_math_operations_text_view_choice_3.text = mResult.toString()
            3 -> fragment_math_operations_text_view_choice_4.text = mResult.toString()
        }
        enableButtons()
    }

    private fun generateEquationLevel3() {
        fragment_math_operations_text_view_result.visibility = View.INVISIBLE
        var operation = ""
        // The first operand 1..12 decides the operation: 1..10 adds 1..12, while 11 or 12
        // subtracts 1..11, so the difference is never negative, e.g. 11 - 11 = 0.
        var firstNumber = Random().nextInt(12) + 1
        var secondNumber = 0

        // 1 = addition, 0 = subtraction
        var operationType = 1
        if (firstNumber <= 10) {
            operationType = 1
            secondNumber = Random().nextInt(12) + 1
            operation = " + "
        } else {
            operationType = 0
            secondNumber = Random().nextInt(11) + 1
            operation = " - "
        }

        var multiplier = 0

        // Bases of 10 or more (up to 22) get a multiplier of 2..4, smaller bases 2..7, so products
        // stay at most 22 × 4 = 88 or 9 × 7 = 63.
        if (calculateOperation(firstNumber, secondNumber, operationType) >= 10) {
            multiplier = Random().nextInt(3) + 2
        } else {
            multiplier = Random().nextInt(6) + 2
        }
        val result = calculateOperation(firstNumber, secondNumber, operationType) * multiplier

        fragment_math_operations_text_view_operation.text = "( $firstNumber$operation$secondNumber ) \u00D7 $multiplier = "
        fragment_math_operations_text_view_result.text = result.toString()
        generateOptionsLevel3(result)
        // generateOptionsLevel3 does not enable the choices itself, so this call re-enables them
        // after the previous round disabled them.
        enableButtons()
    }

    private fun generateOptionsLevel3(result: Int) {
        val options = arrayListOf<Int>()
        var minusChoicesMax = 0
        var plusChoicesMax = 0

        // Four consecutive choices containing the result, randomly split below and above it
        if (result == 0 || result == 1) {
            minusChoicesMax = 0
            plusChoicesMax = 3
        } else {
            // The count below is random in 0..min(3, result - 1), so the lowest option is at least
            // 1; e.g. result 2 allows 0 or 1 below, giving 2,3,4,5 or 1,2,3,4.
            minusChoicesMax = Random().nextInt(3.coerceAtMost(result - 1) + 1)
            plusChoicesMax = 3 - minusChoicesMax
        }
        // Options are added in ascending order, so the answer's position among the choices equals
        // the number of values below it.
        for (i in minusChoicesMax downTo 1) {
            options.add(result - i)
        }
        options.add(result)
        for (i in 1..plusChoicesMax) {
            options.add(result + i)
        }

        // Fills the TextView children of the choices layout in child order, skipping other views,
        // and stops once all four options are placed.
        for (i in 0 until fragment_math_operations_layout_choices.childCount) {
            val child = fragment_math_operations_layout_choices.getChildAt(i)
            if (child is TextView) {
                child.text = options[0].toString()
                options.removeAt(0)
                if (options.isEmpty()) {
                    break
                }
            }
        }
    }

    override fun onClick(view: View) {
        if (view is TextView) {
            // Wrong taps change nothing, so the user can keep trying until the answer is found.
            if (view.text.toString() == fragment_math_operations_text_view_result.text.toString()) {
                fragment_math_operations_text_view_result.visibility = View.VISIBLE
                // Disabling stops further taps from scheduling extra rounds during the one-second
                // delay.
                disableButtons()
                // mHandler is inherited from ExerciseFragment; the next round starts 1000 ms
                // later.
                mHandler.postDelayed({init()}, 1000)
            }
        }
    }

    private fun enableButtons() {
        fragment_math_operations_text_view_choice_1.isEnabled = true
        fragment_math_operations_text_view_choice_2.isEnabled = true
        fragment_math_operations_text_view_choice_3.isEnabled = true
        fragment_math_operations_text_view_choice_4.isEnabled = true
    }

    private fun disableButtons() {
        fragment_math_operations_text_view_choice_1.isEnabled = false
        fragment_math_operations_text_view_choice_2.isEnabled = false
        fragment_math_operations_text_view_choice_3.isEnabled = false
        fragment_math_operations_text_view_choice_4.isEnabled = false
    }

    /**
     * Operation 1 adds and any other value subtracts, matching the operationType flag in
     * generateEquationLevel3.
     */
    private fun calculateOperation(first: Int, second: Int, operation: Int): Int {
        return if(operation == 1) first + second else first - second
    }
}
