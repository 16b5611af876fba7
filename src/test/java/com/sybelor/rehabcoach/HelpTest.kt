/*
 * Checks exercise help dialogs. The toolbar's help item opens the nav host's helpDialog
 * destination with the exercise's message. The start dialog an exercise shows over itself stores a
 * per-exercise don't-show-again key in the default shared preferences only when ticked. Navigation
 * ignores calls from a screen that is no longer current. Each case launches MainActivity afresh
 * and taps through the home sections and buttons.
 */
package com.sybelor.rehabcoach

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import com.sybelor.rehabcoach.AppTestSupport.click
import com.sybelor.rehabcoach.AppTestSupport.currentDestination
import com.sybelor.rehabcoach.AppTestSupport.idle
import com.sybelor.rehabcoach.AppTestSupport.launchMain
import com.sybelor.rehabcoach.AppTestSupport.setOnline
import com.sybelor.rehabcoach.AppTestSupport.shownFragment
import com.sybelor.rehabcoach.uicontrollers.activities.MainActivity
import com.sybelor.rehabcoach.uicontrollers.dialogs.OnExerciseOpenDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpTest {

  private val prefs get() = PreferenceManager.getDefaultSharedPreferences(AppTestSupport.context)

  private fun open(section: Int, button: Int): MainActivity {
    val activity = launchMain()
    setOnline(false)
    click(activity, section)
    click(activity, button)
    return activity
  }

  private fun tapHelp(activity: MainActivity) {
    activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.help, 0)
    idle()
  }

  /** The help dialog the nav host shows (destination helpDialog). */
  private fun helpDialog(activity: MainActivity): OnExerciseOpenDialog? {
    val host = activity.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment
    // The help dialog is a destination of the nav host, so it sits among the host's child
    // fragments; singleOrNull gives null when none is there.
    return host.childFragmentManager.fragments.filterIsInstance<OnExerciseOpenDialog>().singleOrNull()
  }

  /** The start dialog the exercise shows over itself. */
  private fun startDialog(activity: MainActivity): OnExerciseOpenDialog? =
    shownFragment(activity).childFragmentManager.fragments.filterIsInstance<OnExerciseOpenDialog>().singleOrNull()

  private fun OnExerciseOpenDialog.message() = requireView().findViewById<TextView>(R.id.dialog_on_open_text_view_body).text.toString()

  private fun OnExerciseOpenDialog.close(dontShowAgain: Boolean) {
    // The box is set before the button is tapped, because that tap closes the dialog and decides
    // what gets stored.
    requireView().findViewById<CheckBox>(R.id.dialog_on_open_check_box_dont_show_again).isChecked = dontShowAgain
    requireView().findViewById<Button>(R.id.dialog_on_open_button_got_it).performClick()
    idle()
  }

  @Test fun helpItemOpensTheHelpDialogWithTheExercisesMessage() {
    val exercises = listOf(
        Triple(R.id.fragment_main_ll_math, R.id.fragment_math_home_button_operations_i, R.string.math_instructions),
        Triple(R.id.fragment_main_ll_perception, R.id.button_match_symbol, R.string.match_symbol_instructions),
        Triple(R.id.fragment_main_ll_language, R.id.button_abc_ii, R.string.abecedario_ii_instructions),
        Triple(R.id.fragment_main_ll_language, R.id.button_scramble, R.string.language_scramble_help_message),
        Triple(R.id.fragment_main_ll_memory, R.id.button_pair_up_i, R.string.memory_pair_up_description),
        Triple(R.id.fragment_main_ll_memory, R.id.button_order_i, R.string.memory_order_help_message),
        Triple(R.id.fragment_main_ll_memory, R.id.button_pattern_ii, R.string.memory_pattern_help_message))
    // Each exercise gets its own launch, so one case's back stack does not carry into the next.
    for ((section, button, message) in exercises) {
      val activity = open(section, button)
      val exercise = currentDestination(activity)
      assertNull(helpDialog(activity))
      tapHelp(activity)
      assertEquals(R.id.helpDialog, currentDestination(activity))
      // The dialog carries the message of the exercise under it, for example
      // memory_pattern_help_message for pattern II.
      assertEquals(activity.getString(message), helpDialog(activity)!!.message())
      helpDialog(activity)!!.close(dontShowAgain = false)
      // Closing the dialog pops back to the exercise destination recorded before the tap.
      assertEquals(exercise, currentDestination(activity))
      assertNull(helpDialog(activity))
    }
  }

  @Test fun startDialogsDontShowAgainIsStoredPerExercise() {
    val exercises = listOf(
        Triple(R.id.button_sequence_i, "memory_sequence", R.string.memory_sequence_description),
        Triple(R.id.button_pair_up_i, "memory_pairs", R.string.memory_pair_up_description),
        Triple(R.id.button_order_i, "memory_order", R.string.memory_order_help_message),
        Triple(R.id.button_pattern_i, "memory_pattern", R.string.memory_pattern_help_message),
        Triple(R.id.button_pattern_ii, "memory_pattern_ii", R.string.memory_pattern_help_message))
    for ((button, key, message) in exercises) {
      // Still shown here though the exercises before have turned theirs off.
      var activity = open(R.id.fragment_main_ll_memory, button)
      val dialog = startDialog(activity)!!
      assertEquals(activity.getString(message), dialog.message())
      dialog.close(dontShowAgain = true)
      // Ticking stores false under the exercise's own key, for instance memory_pattern_ii for
      // pattern II, separately from memory_pattern.
      assertFalse(prefs.getBoolean(key, true))
      assertNull(startDialog(activity))

      // A fresh launch of the same exercise now skips the start dialog.
      activity = open(R.id.fragment_main_ll_memory, button)
      assertNull(startDialog(activity))
    }
  }

  @Test fun dialogStoresNothingWhenUntickedOrWhenItHasNoExercise() {
    var activity = open(R.id.fragment_main_ll_memory, R.id.button_sequence_i)
    startDialog(activity)!!.close(dontShowAgain = false)
    // Closing unticked writes no key at all.
    assertFalse(prefs.contains("memory_sequence"))

    // The help item's dialog names no exercise: its ticked box stores nothing.
    tapHelp(activity)
    helpDialog(activity)!!.close(dontShowAgain = true)
    // No preference anywhere holds false, so the ticked box wrote no key.
    assertFalse(false in prefs.all.values)

    activity = open(R.id.fragment_main_ll_memory, R.id.button_sequence_i)
    // The sequence start dialog still opens on the next launch.
    assertEquals(activity.getString(R.string.memory_sequence_description), startDialog(activity)!!.message())
  }

  @Test fun navigateSafeDropsCallsFromAScreenNoLongerShown() {
    val activity = launchMain()
    click(activity, R.id.fragment_main_ll_language)
    // A quick double tap: the second button's fragment is no longer the current destination.
    activity.findViewById<View>(R.id.button_abc_i).performClick()
    activity.findViewById<View>(R.id.button_vowels).performClick()
    idle()
    // Only the first tap navigated, because the second came from languageFragment after it had
    // stopped being the current destination.
    assertEquals(R.id.alphabetFragment, currentDestination(activity))
    val navController = activity.findNavController(R.id.my_nav_host_fragment)
    // languageFragment sits directly under alphabetFragment, so the vowels tap added nothing to
    // the back stack.
    assertEquals(R.id.languageFragment, navController.previousBackStackEntry!!.destination.id)

    // With the help dialog on top, the exercise's help item no longer navigates.
    tapHelp(activity)
    // The second tap comes from the exercise while the dialog is current, so no second helpDialog
    // is stacked.
    tapHelp(activity)
    assertEquals(R.id.helpDialog, currentDestination(activity))
    assertEquals(R.id.alphabetFragment, navController.previousBackStackEntry!!.destination.id)
  }
}
