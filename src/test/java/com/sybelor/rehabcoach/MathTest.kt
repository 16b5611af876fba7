/*
 * Robolectric tests for the math section: the home screen's eight exercise buttons and their
 * "level" arguments, the operations quiz, the prime yes/no exercise and the low-to-high cards.
 * Each test reaches its screen through openMath. The operations test checks the shown answer
 * against solve, which recomputes it from the question text. After a right answer the tests
 * advance the clock by 1000 ms and expect the exercise to have reset for the next question.
 */
package com.sybelor.rehabcoach

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.preference.PreferenceManager
import com.sybelor.rehabcoach.AppTestSupport.click
import com.sybelor.rehabcoach.AppTestSupport.currentDestination
import com.sybelor.rehabcoach.AppTestSupport.idle
import com.sybelor.rehabcoach.AppTestSupport.idleFor
import com.sybelor.rehabcoach.AppTestSupport.latestToast
import com.sybelor.rehabcoach.AppTestSupport.launchMain
import com.sybelor.rehabcoach.AppTestSupport.shownFragment
import com.sybelor.rehabcoach.uicontrollers.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MathTest {

  /**
   * Clicks the math tile, then each given button in order. Passing a level button therefore lands
   * straight on that exercise.
   */
  private fun openMath(vararg buttons: Int): MainActivity {
    val activity = launchMain()
    click(activity, R.id.fragment_main_ll_math)
    buttons.forEach { click(activity, it) }
    return activity
  }

  /**
   * Reads a TextView's current text as a String.
   */
  private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

  /** Solves "a + b = ", "a - b = ", "a x b = " and "( a ± b ) × m = " as a pupil would. */
  private fun solve(operation: String): Int {
    // Collects every run of digits in order. Signs and brackets are skipped, so "( 9 - 4 ) × 3 = "
    // gives [9, 4, 3].
    val n = Regex("\\d+").findAll(operation).map { it.value.toInt() }.toList()
    // "-" is tested first, then " x " with spaces. The "×" used in the bracketed form is a
    // different character, so it never matches here. [9, 4, 3] gives 9 - 4 = 5, then 5 × 3 = 15.
    // "6 x 7 = " gives 42, and "2 + 5 = " gives 7.
    val first = if ("-" in operation) n[0] - n[1] else if (" x " in operation) n[0] * n[1] else n[0] + n[1]
    return if (n.size == 3) first * n[2] else first
  }

  /**
   * One activity visits all eight buttons, going back after each one. The prime message must stay
   * visible until the first prime-number exercise has been opened. It is then invisible, and the
   * preference key prime_numbers_1 is true.
   */
  @Test fun mathHomeOpensItsEightExercisesAndThePrimeMessageGoesOnceVisited() {
    val activity = openMath()
    val message = { activity.findViewById<View>(R.id.fragment_math_home_text_view_new_message_prime_numbers).visibility }
    val buttons = listOf(
        Triple(R.id.fragment_math_home_button_operations_i, R.id.mathOperationsFragment, 1),
        Triple(R.id.fragment_math_home_button_operations_ii, R.id.mathOperationsFragment, 2),
        Triple(R.id.fragment_math_home_button_operations_iii, R.id.mathOperationsFragment, 3),
        Triple(R.id.fragment_math_home_low_to_high_i, R.id.lowToHighFragment, 1),
        Triple(R.id.fragment_math_home_low_to_high_ii, R.id.lowToHighFragment, 2),
        Triple(R.id.fragment_math_home_prime_numbers_i, R.id.primeNumbersFragment, 1),
        Triple(R.id.fragment_math_home_prime_numbers_ii, R.id.primeNumbersFragment, 2),
        Triple(R.id.fragment_math_home_prime_numbers_iii, R.id.primeNumbersFragment, 3))
    // Flips on the sixth button, the first prime one. The five before it expect VISIBLE, and every
    // later check expects INVISIBLE.
    var primesSeen = false
    for ((button, destination, level) in buttons) {
      assertEquals(if (primesSeen) View.INVISIBLE else View.VISIBLE, message())
      click(activity, button)
      assertEquals(destination, currentDestination(activity))
      assertEquals(level, shownFragment(activity).requireArguments().getInt("level"))
      primesSeen = primesSeen || destination == R.id.primeNumbersFragment
      // Back must return to the math home, where the next iteration re-checks the message.
      activity.onBackPressed()
      idle()
      assertEquals(R.id.mathFragment, currentDestination(activity))
    }
    assertEquals(View.INVISIBLE, message())
    assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("prime_numbers_1", false))
  }

  /**
   * Runs 12 questions at each of the three levels. Every question has four distinct choices that
   * include the solved answer. A wrong choice leaves the result hidden. The right choice shows the
   * result and disables its button until 1000 ms later.
   */
  @Test fun operationsLevelsAskSolvableQuestionsAndOnlyTheRightChoiceMovesOn() {
    val choiceIds = listOf(R.id.fragment_math_operations_text_view_choice_1, R.id.fragment_math_operations_text_view_choice_2,
        R.id.fragment_math_operations_text_view_choice_3, R.id.fragment_math_operations_text_view_choice_4)
    val levels = listOf(R.id.fragment_math_home_button_operations_i, R.id.fragment_math_home_button_operations_ii,
        R.id.fragment_math_home_button_operations_iii)
    levels.forEachIndexed { index, levelButton ->
      val activity = openMath(levelButton)
      val result = activity.findViewById<TextView>(R.id.fragment_math_operations_text_view_result)
      repeat(12) {
        val answer = solve(activity.text(R.id.fragment_math_operations_text_view_operation))
        // The result TextView already holds the answer while it is still invisible.
        assertEquals(answer.toString(), result.text.toString())
        val choices = choiceIds.map { activity.text(it).toInt() }
        assertEquals(4, choices.toSet().size)
        assertTrue("$answer in $choices", answer in choices)
        // Level 3 offers four consecutive numbers around the answer; levels 1 and 2 scattered ones.
        if (index == 2) assertEquals((choices[0]..choices[0] + 3).toList(), choices)

        // The first choice whose text differs from the answer is the wrong one to tap.
        click(activity, choiceIds.first { activity.text(it) != result.text.toString() })
        assertEquals(View.INVISIBLE, result.visibility)
        val right = activity.findViewById<View>(choiceIds[choices.indexOf(answer)])
        click(activity, right.id)
        assertEquals(View.VISIBLE, result.visibility)
        assertFalse(right.isEnabled)
        // After the pause the result hides again and the button re-enables, ready for the next
        // question that the loop reads.
        idleFor(1000)
        assertEquals(View.INVISIBLE, result.visibility)
        assertTrue(right.isEnabled)
      }
    }
  }

  /**
   * The number's tag is "true" when the number is prime, which picks the yes or no layout as the
   * right answer. A wrong tap toasts "incorrect" and keeps the number, with both buttons still
   * enabled. The right tap toasts the right message and disables both until 1000 ms later, when a
   * new number appears.
   */
  @Test fun primeNumbersToastsRightAndWrongAnswersAndMovesOnAfterTheRightOne() {
    val activity = openMath(R.id.fragment_math_home_prime_numbers_i)
    val number = activity.findViewById<TextView>(R.id.fragment_prime_numbers_text_view_number)
    val yes = activity.findViewById<View>(R.id.fragment_prime_numbers_layout_yes)
    val no = activity.findViewById<View>(R.id.fragment_prime_numbers_layout_no)
    val shown = number.text.toString()
    val (right, wrong) = if (number.tag == "true") yes to no else no to yes
    click(activity, wrong.id)
    assertEquals(activity.getString(R.string.incorrect_toast_message), latestToast())
    assertEquals(shown, number.text.toString())
    assertTrue(yes.isEnabled && no.isEnabled)
    click(activity, right.id)
    assertEquals(activity.getString(R.string.math_right_toast_message), latestToast())
    assertFalse(yes.isEnabled || no.isEnabled)
    idleFor(1000)
    assertNotEquals(shown, number.text.toString())
    assertTrue(yes.isEnabled && no.isEnabled)
  }

  /**
   * The levels cover 1..33, 33..66 and 66..99, with the shared ends counted in both neighbouring
   * levels. Each round is answered correctly, and 2 × (number of primes) rounds are played. Level
   * 1 has 11 primes, 2 through 31, so 22 rounds.
   */
  @Test fun primeLevelsShowEachPrimeOfTheirRangeAndAsManyNonPrimes() {
    val levels = listOf(R.id.fragment_math_home_prime_numbers_i to 1..33,
        R.id.fragment_math_home_prime_numbers_ii to 33..66, R.id.fragment_math_home_prime_numbers_iii to 66..99)
    for ((button, range) in levels) {
      val activity = openMath(button)
      val number = activity.findViewById<TextView>(R.id.fragment_prime_numbers_text_view_number)
      // Trial division. n > 1 excludes 1, and for 2 the range 2 until 2 is empty, so 2 counts as
      // prime.
      val primes = range.filter { n -> n > 1 && (2 until n).none { n % it == 0 } }
      val shownPrimes = mutableListOf<Int>()
      val shownOthers = mutableListOf<Int>()
      repeat(2 * primes.size) {
        val prime = number.tag == "true"
        (if (prime) shownPrimes else shownOthers).add(number.text.toString().toInt())
        click(activity, if (prime) R.id.fragment_prime_numbers_layout_yes else R.id.fragment_prime_numbers_layout_no)
        idleFor(1000)
      }
      // primes is ascending, so equality after sorting means every prime in the range was shown
      // exactly once.
      assertEquals(primes, shownPrimes.sorted())
      // shownPrimes holds exactly primes.size numbers, so shownOthers holds the same count. A set
      // of that size means no non-prime was shown twice.
      assertEquals(primes.size, shownOthers.toSet().size)
      assertTrue("$shownOthers in $range", shownOthers.all { it in range && it !in primes })
    }
  }

  /**
   * Low-to-high level 1 uses the five cards 1, 3, 4, 5 and 7 and is played for two rounds. Each
   * round deals five distinct numbers in 1..50.
   */
  @Test fun lowToHighTakesTheCardsFromLowestToHighest() {
    val activity = openMath(R.id.fragment_math_home_low_to_high_i)
    val cards = listOf(R.id.cardView1, R.id.cardView3, R.id.cardView4, R.id.cardView5, R.id.cardView7)
        .map { activity.findViewById<CardView>(it) }
    val numberOn = { card: CardView -> (card.getChildAt(0) as TextView).text.toString().toInt() }
    repeat(2) {
      val ordered = cards.sortedBy(numberOn)
      assertEquals(5, ordered.map(numberOn).toSet().size)
      assertTrue(ordered.all { numberOn(it) in 1..50 })
      // Clears the previous round's right-answer toast, so the next assertion sees this round's
      // "incorrect".
      ShadowToast.reset()
      ordered[1].performClick()
      idle()
      // Tapping the second-lowest card first is wrong.
      assertEquals(activity.getString(R.string.incorrect_toast_message), latestToast())
      ordered.forEachIndexed { i, card ->
        card.performClick()
        idle()
        // The four correct taps before the last are expected to leave "incorrect" as the latest
        // toast, so they show nothing new. Only the fifth tap, on the highest card, toasts the
        // right message.
        val expected = if (i == 4) R.string.math_right_toast_message else R.string.incorrect_toast_message
        assertEquals(activity.getString(expected), latestToast())
      }
      // After the pause a new deal is read and sorted again in the next round.
      idleFor(1000)
    }
  }
}
