/*
 * Robolectric tests for the memory section. They cover the home screen's six exercise buttons and
 * their levels, and the sequence, pairs, order and pattern exercises. open() gets past each
 * exercise's start dialog, found as a child fragment of the shown exercise. tap() asserts that a
 * view is enabled and clickable before clicking it, so each long idleFor also checks that the
 * exercise has begun taking input after that time. Images are identified through drawableName, the
 * resource entry name of the drawable they were created from.
 */
package com.sybelor.rehabcoach

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import com.sybelor.rehabcoach.AppTestSupport.click
import com.sybelor.rehabcoach.AppTestSupport.currentDestination
import com.sybelor.rehabcoach.AppTestSupport.idle
import com.sybelor.rehabcoach.AppTestSupport.idleFor
import com.sybelor.rehabcoach.AppTestSupport.latestToast
import com.sybelor.rehabcoach.AppTestSupport.launchMain
import com.sybelor.rehabcoach.AppTestSupport.shownFragment
import com.sybelor.rehabcoach.uicontrollers.activities.MainActivity
import com.sybelor.rehabcoach.uicontrollers.dialogs.OnExerciseOpenDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MemoryTest {

  /**
   * The nine card ids shared by the order and pattern exercises, which show a subset or all of
   * them.
   */
  private val cardIds = listOf(R.id.cardView0, R.id.cardView1, R.id.cardView2, R.id.cardView3, R.id.cardView4,
      R.id.cardView5, R.id.cardView6, R.id.cardView7, R.id.cardView8)

  /**
   * The success toast text.
   */
  private fun correct(a: MainActivity) = a.getString(R.string.math_right_toast_message)

  /** Opens an exercise from the memory home and closes its start dialog. */
  private fun open(button: Int): MainActivity {
    val activity = launchMain()
    click(activity, R.id.fragment_main_ll_memory)
    click(activity, button)
    // single() fails the test if the exercise shows no start dialog or more than one.
    val dialog = shownFragment(activity).childFragmentManager.fragments.filterIsInstance<OnExerciseOpenDialog>().single()
    dialog.requireView().findViewById<Button>(R.id.dialog_on_open_button_got_it).performClick()
    idle()
    return activity
  }

  /** A tap as a user makes it: only on a card or button that takes taps now. */
  private fun tap(view: View) {
    assertTrue(view.isEnabled && view.isClickable)
    view.performClick()
    idle()
  }

  /**
   * Reads the drawable's source resource id from its shadow and turns it into an entry name, such
   * as "circle_card", for comparison with names and tags.
   */
  private fun drawableName(a: MainActivity, view: ImageView) =
    a.resources.getResourceEntryName(shadowOf(view.drawable).createdFromResId)

  @Test fun memoryHomeOpensItsSixExercisesWithTheirLevels() {
    // Level 0 stands for "no level argument". Sequence and pair-up are expected to pass none.
    val targets = listOf(Triple(R.id.button_sequence_i, R.id.sequenceFragment, 0), Triple(R.id.button_pair_up_i, R.id.pairsFragment, 0),
        Triple(R.id.button_order_i, R.id.orderFragment, 1), Triple(R.id.button_order_ii, R.id.orderFragment, 2),
        Triple(R.id.button_pattern_i, R.id.patternFragment, 1), Triple(R.id.button_pattern_ii, R.id.patternFragment, 2))
    for ((button, destination, level) in targets) {
      val activity = launchMain()
      click(activity, R.id.fragment_main_ll_memory)
      click(activity, button)
      assertEquals(destination, currentDestination(activity))
      val args = activity.findNavController(R.id.my_nav_host_fragment).currentBackStackEntry!!.arguments
      // With no arguments the safe call gives null, and ?: turns it into 0. A Bundle without the
      // key also returns 0 from getInt.
      assertEquals(level, args?.getInt("level") ?: 0)
    }
  }

  @Test fun sequenceIsRepeatedByTappingTheShownShapes() {
    val activity = open(R.id.button_sequence_i)
    val buttons = listOf(R.id.fragment_sequence_image_button_circle, R.id.fragment_sequence_image_button_square,
        R.id.fragment_sequence_image_button_triangle).map { activity.findViewById<ImageView>(it) }
    // The shape buttons are disabled while the sequence is being shown.
    assertFalse(buttons.any { it.isEnabled })
    idleFor(8500)
    val shapes = listOf(R.id.fragment_sequence_image_view_slot_1, R.id.fragment_sequence_image_view_slot_2,
        R.id.fragment_sequence_image_view_slot_3).map { drawableName(activity, activity.findViewById(it)) }
    // A shape button's tag matches the entry name of the shape it stands for. The first button not
    // matching the first slot is a wrong first step.
    tap(buttons.first { it.tag != shapes[0] })
    assertEquals(activity.getString(R.string.incorrect_toast_message), latestToast())
    // Repeats the whole sequence slot by slot. After the last shape the success toast appears and
    // every button is disabled.
    for (shape in shapes) tap(buttons.first { it.tag == shape })
    assertEquals(correct(activity), latestToast())
    assertFalse(buttons.any { it.isEnabled })
  }

  @Test fun pairsAreFoundByTurningMatchingCards() {
    val activity = open(R.id.button_pair_up_i)
    val cards = listOf(R.id.iv_card_1, R.id.iv_card_2, R.id.iv_card_3, R.id.iv_card_4, R.id.iv_card_5, R.id.iv_card_6)
      .map { activity.findViewById<ImageView>(it) }
    // After 2300 ms the six faces are up, two of each shape, and no card takes taps. After another
    // 3500 ms the cards take taps, which tap() asserts.
    idleFor(2300)
    val faces = cards.map { drawableName(activity, it) }
    assertEquals(listOf("circle_card", "circle_card", "square_card", "square_card", "triangle_card", "triangle_card"), faces.sorted())
    assertFalse(cards.any { it.isClickable })
    idleFor(3500)

    // Two different cards turn back over and take taps again.
    val other = cards.first { faces[cards.indexOf(it)] != faces[0] }
    // The 300 ms and 1000 ms gaps let the exercise react to each tap. Turning a mismatched pair
    // flips both back to the "selector_card" face.
    tap(cards[0]); idleFor(300); tap(other); idleFor(1000)
    for (card in listOf(cards[0], other)) {
      assertEquals("selector_card", drawableName(activity, card))
      assertTrue(card.isClickable && card.isEnabled)
    }
    // Each distinct face in card order is matched by tapping its two cards. A found pair stops
    // taking taps, and the last pair toasts success.
    for (face in faces.distinct()) {
      val pair = cards.filter { faces[cards.indexOf(it)] == face }
      tap(pair[0]); idleFor(300); tap(pair[1]); idleFor(300)
      assertFalse(pair.any { it.isClickable })
    }
    assertEquals(correct(activity), latestToast())
  }

  @Test fun orderCardsAreTappedFromLowestToHighestAtBothLevels() {
    // Level 1 shows five cards and level 2 all nine. The cards stay disabled until 9000 ms have
    // passed.
    for ((button, count) in listOf(R.id.button_order_i to 5, R.id.button_order_ii to 9)) {
      val activity = open(button)
      val cards = cardIds.map { activity.findViewById<CardView>(it) }.filter { it.visibility == View.VISIBLE }
      assertEquals(count, cards.size)
      assertFalse(cards.any { it.isEnabled })
      idleFor(9000)
      // Uses the card's first TextView child, skipping any other children it holds.
      val number = { card: CardView -> (0 until card.childCount).map { card.getChildAt(it) }.filterIsInstance<TextView>().first().text.toString() }
      // The shown numbers must be exactly 1..count, one per card.
      assertEquals((1..count).map { "$it" }.toSet(), cards.map(number).toSet())
      tap(cards.first { number(it) == "2" })
      // Starting at "2" is wrong. The try-again message is not cleared, so it stays the latest
      // toast through the correct taps until the last tap replaces it.
      assertEquals(activity.getString(R.string.incorrect_try_again_message), latestToast())
      for (n in 1..count) {
        tap(cards.first { number(it) == "$n" })
        if (n < count) assertEquals(activity.getString(R.string.incorrect_try_again_message), latestToast())
      }
      assertEquals(correct(activity), latestToast())
    }
  }

  @Test fun patternIsWonByTappingTheShownCardsAtBothLevels() {
    // Level 1 marks three cards and level 2 five, by giving them the accent background.
    for ((button, count) in listOf(R.id.button_pattern_i to 3, R.id.button_pattern_ii to 5)) {
      val activity = open(button)
      val cards = cardIds.map { activity.findViewById<CardView>(it) }
      val accent = ContextCompat.getColor(activity, R.color.colorAccent)
      // Re-reads the colours on every call, so each call reflects the cards' current state.
      val marked = { cards.filter { it.cardBackgroundColor.defaultColor == accent } }
      val pattern = marked()
      assertEquals(count, pattern.size)
      val other = cards.first { it !in pattern }

      // While the pattern is showing, a tap elsewhere adds no toast and leaves the marks as they
      // are. Counting toasts proves nothing new appeared.
      val toasts = ShadowToast.shownToastCount()
      tap(other)
      assertEquals(toasts, ShadowToast.shownToastCount())
      assertEquals(pattern, marked())
      idleFor(2000)
      // After 2000 ms the marks are cleared and the player must recall the pattern.
      assertEquals(emptyList<CardView>(), marked())

      tap(other)
      // A wrong tap now toasts "incorrect" and shows the same pattern again. It clears once more
      // after 2000 ms.
      assertEquals(activity.getString(R.string.incorrect_toast_message), latestToast())
      assertEquals(pattern, marked())
      idleFor(2000)
      for (card in pattern) tap(card)
      // Tapping every marked card wins, and the cards stay marked afterwards.
      assertEquals(correct(activity), latestToast())
      assertEquals(pattern, marked())
    }
  }
}
