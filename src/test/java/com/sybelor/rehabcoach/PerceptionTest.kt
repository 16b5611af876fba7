package com.sybelor.rehabcoach

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.preference.PreferenceManager
import com.sybelor.rehabcoach.AppTestSupport.click
import com.sybelor.rehabcoach.AppTestSupport.context
import com.sybelor.rehabcoach.AppTestSupport.currentDestination
import com.sybelor.rehabcoach.AppTestSupport.idle
import com.sybelor.rehabcoach.AppTestSupport.idleFor
import com.sybelor.rehabcoach.AppTestSupport.latestToast
import com.sybelor.rehabcoach.AppTestSupport.launchMain
import com.sybelor.rehabcoach.AppTestSupport.shownFragment
import com.sybelor.rehabcoach.uicontrollers.activities.MainActivity
import com.sybelor.rehabcoach.utils.ColorUtils
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PerceptionTest {

  /**
   * Getters, so the string, or the palette, is fetched again on each access.
   */
  private val incorrect get() = context.getString(R.string.incorrect_toast_message)
  private val correct get() = context.getString(R.string.math_right_toast_message)
  private val palette get() = ColorUtils.getColors(context)

  private fun open(button: Int): MainActivity {
    val activity = launchMain()
    click(activity, R.id.fragment_main_ll_perception)
    click(activity, button)
    return activity
  }

  private fun tap(view: View) {
    view.performClick()
    idle()
  }

  private fun <T : View> MainActivity.numbered(name: String): List<T> =
      (0..8).map { findViewById<T>(resources.getIdentifier("$name$it", "id", packageName))!! }

  private fun symbolOf(image: ImageView) = shadowOf(image.drawable).createdFromResId

  /**
   * single() requires exactly one palette entry whose parsed hex value equals the colour. An
   * unlisted colour, or two entries with the same hex value, fails.
   */
  private fun paletteName(color: Int) = palette.single { Color.parseColor(it.hexValue) == color }.name

  /** A wrong tap toasts "incorrect"; each matching card counts once; the last one toasts "correct". */
  private fun playSymbolRound(wrong: View, matching: List<View>) {
    // Resets before each tap, so every toast check sees only that tap's toast.
    ShadowToast.reset()
    tap(wrong)
    assertEquals(incorrect, latestToast())
    matching.forEachIndexed { i, card ->
      ShadowToast.reset()
      tap(card)
      // Every matching card before the last shows no toast, and tapping it a second time toasts
      // "incorrect", so a card counts only once. The 1000 ms pause afterwards lets the next round
      // deal.
      if (i == matching.lastIndex) assertEquals(correct, latestToast()) else {
        assertNull(latestToast())
        tap(card)
        assertEquals(incorrect, latestToast())
      }
    }
    idleFor(1000)
  }

  /**
   * One activity visits all eight buttons, going back to the perception home after each. Both
   * find-unique buttons open the same destination, told apart by the "level" argument.
   */
  @Test fun perceptionHomeOpensItsEightExercises() {
    val activity = launchMain()
    click(activity, R.id.fragment_main_ll_perception)
    val buttons = listOf(R.id.button_match_symbol to R.id.matchSymbolFragment,
        R.id.button_match_symbol_ii to R.id.matchSymbol2Fragment, R.id.button_find_unique to R.id.findUniqueFragment,
        R.id.button_find_unique_ii to R.id.findUniqueFragment, R.id.button_quantities to R.id.quantityPhotosFragment,
        R.id.button_colors to R.id.colorsFragment, R.id.button_colors_2 to R.id.colors2Fragment,
        R.id.button_colors_3 to R.id.colors3Fragment)
    for ((button, destination) in buttons) {
      click(activity, button)
      assertEquals(destination, currentDestination(activity))
      if (button == R.id.button_find_unique) assertEquals(1, shownFragment(activity).requireArguments().getInt("level"))
      if (button == R.id.button_find_unique_ii) assertEquals(2, shownFragment(activity).requireArguments().getInt("level"))
      activity.onBackPressed()
      idle()
      assertEquals(R.id.perceptionFragment, currentDestination(activity))
    }
  }

  @Test fun matchSymbolEndsTheRoundOnceEveryCardWithTheSymbolIsTapped() {
    val activity = open(R.id.button_match_symbol)
    val cards = activity.numbered<CardView>("cardView")
    val images = activity.numbered<ImageView>("imageView")
    var previous = 0
    // Three rounds. Each round's target symbol must differ from the one before. One to three cards
    // carry it, and the other cards show no symbol twice.
    repeat(3) {
      val target = symbolOf(activity.findViewById(R.id.iv_chosen_symbol))
      assertNotEquals(previous, target)
      val matching = cards.indices.filter { symbolOf(images[it]) == target }
      val others = cards.indices.filter { it !in matching }.map { symbolOf(images[it]) }
      assertTrue(matching.size in 1..3)
      assertEquals(others.size, others.toSet().size)
      // The first non-matching card serves as the wrong tap.
      playSymbolRound(cards[cards.indices.first { it !in matching }], matching.map { cards[it] })
      previous = target
    }
  }

  @Test fun matchSymbol2CountsEveryShapeOfTheTargetsGroup() {
    val activity = open(R.id.button_match_symbol_ii)
    val images = activity.numbered<ImageView>("imageView")
    // The nine puzzle drawables are split into three groups of three by number. A card matches
    // when its drawable falls in the target's group, not only when it is the same drawable.
    val groups = listOf(listOf(0, 7, 8), listOf(1, 2, 3), listOf(4, 5, 6)).map { group ->
      group.map { activity.resources.getIdentifier("puzzle_$it", "drawable", activity.packageName) }
    }
    // single() fails if an image's drawable belongs to none of the three groups.
    val groupOf = { image: ImageView -> groups.single { symbolOf(image) in it } }
    var previous = 0
    repeat(3) {
      val target = activity.findViewById<ImageView>(R.id.iv_chosen_symbol)
      val targetSymbol = symbolOf(target)
      assertNotEquals(previous, targetSymbol)
      val matching = images.filter { groupOf(it) == groupOf(target) }
      // One to four images may match the target's group in a round.
      assertTrue(matching.size in 1..4)
      playSymbolRound(images.first { it !in matching }, matching)
      previous = targetSymbol
    }
    // The same fragment given a new view deals its nine cards afresh.
    val fragment = shownFragment(activity)
    // commitNow runs each transaction at once, so the view is destroyed and rebuilt before the
    // tags are counted.
    fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
    fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()
    // After the rebuild, every one of the nine images carries one of the two tags.
    assertEquals(9, activity.numbered<ImageView>("imageView").count { it.tag == "CORRECT" || it.tag == "INCORRECT" })
  }

  @Test fun findUniqueLevelsShowFiveOrNineCardsAndHideTheRightOneForASecond() {
    // Level 1 shows five cards and level 2 nine. Each level plays two rounds.
    for ((button, count) in listOf(R.id.button_find_unique to 5, R.id.button_find_unique_ii to 9)) {
      val activity = open(button)
      val cards = activity.numbered<CardView>("cardView")
      val images = activity.numbered<ImageView>("imageView")
      assertEquals(count, cards.count { it.visibility == View.VISIBLE })
      repeat(2) {
        val symbols = images.take(count).map(::symbolOf)
        // Symbol counts must be pairs plus one single card: count 5 gives [2, 2, 1], and count 9
        // gives [2, 2, 2, 2, 1].
        assertEquals(List(count / 2) { 2 } + 1, symbols.groupBy { it }.values.map { it.size }.sortedDescending())
        val unique = cards[symbols.indexOfFirst { s -> symbols.count { it == s } == 1 }]
        ShadowToast.reset()
        tap(cards.take(count).first { it !== unique })
        assertEquals(incorrect, latestToast())
        tap(unique)
        assertEquals(correct, latestToast())
        // A right tap hides the unique card, and 1000 ms later it is visible again.
        assertEquals(View.INVISIBLE, unique.visibility)
        idleFor(1000)
        assertEquals(View.VISIBLE, unique.visibility)
      }
    }
  }

  @Test fun quantityPhotosShowEachPhotoWithItsQuestionAndFourChoicesAroundItsCount() {
    val activity = open(R.id.button_quantities)
    // The photo list is read from the JSON the exercise keeps under "foto-collection" in the
    // default preferences. Each entry's resourceName names both its question string and its
    // drawable, and correctNumber holds the count.
    val photos = JSONArray(PreferenceManager.getDefaultSharedPreferences(activity).getString("foto-collection", null))
    val buttons = listOf(R.id.button_choice_1, R.id.button_choice_2, R.id.button_choice_3, R.id.button_choice_4)
        .map { activity.findViewById<Button>(it) }
    // Checks that photo index is on screen: its question, its image, and four consecutive choices
    // starting at 1 or more. It returns the button holding the right count.
    val shows = { index: Int ->
      val name = photos.getJSONObject(index).getString("resourceName")
      val res = activity.resources
      assertEquals(res.getString(res.getIdentifier(name, "string", activity.packageName)),
          activity.findViewById<TextView>(R.id.tv_quantity_question).text.toString())
      assertEquals(res.getIdentifier(name, "drawable", activity.packageName),
          symbolOf(activity.findViewById(R.id.fragment_quantity_pictures_image_view)))
      val choices = buttons.map { it.text.toString().toInt() }
      assertEquals((choices[0]..choices[0] + 3).toList(), choices)
      assertTrue(choices[0] >= 1)
      buttons[choices.indexOf(photos.getJSONObject(index).getInt("correctNumber"))]
    }
    val right = shows(0)
    tap(buttons.first { it !== right })
    assertEquals(incorrect, latestToast())
    // A wrong tap toasts "incorrect" and keeps the same photo, so the same button is right again.
    assertSame(right, shows(0))
    tap(right)
    shows(1)
    // The right answer has moved on to photo 1. Skip then walks the remaining photos and wraps to
    // photo 0: with four photos the order is 2, 3, 0.
    for (index in (2 until photos.length()) + 0) {
      tap(activity.findViewById(R.id.tv_skip))
      shows(index)
    }
  }

  /** Rounds of a colour exercise: [round] reads the choice names, the answer and the colours the round uses. */
  private fun playColorRounds(button: Int, buttonIds: List<Int>, round: (MainActivity, List<Button>) -> Triple<List<String>, String, Set<String>>) {
    val activity = open(button)
    val buttons = buttonIds.map { activity.findViewById<Button>(it) }
    var previous = emptySet<String>()
    // Six rounds. Each has four distinct palette names as choices, and no colour in a round may
    // appear in the previous one.
    repeat(6) {
      val (choices, answer, colours) = round(activity, buttons)
      assertEquals(4, choices.toSet().size)
      assertTrue(palette.map { it.name }.containsAll(choices))
      assertTrue("$colours after $previous", colours.none { it in previous })
      ShadowToast.reset()
      tap(buttons[choices.indexOfFirst { it != answer }])
      assertEquals(incorrect, latestToast())
      // A wrong tap toasts "incorrect" and leaves the round's colours unchanged.
      assertEquals(colours, round(activity, buttons).third)
      ShadowToast.reset()
      tap(buttons[choices.indexOf(answer)])
      // The right choice moves on silently, without a toast.
      assertNull(latestToast())
      previous = colours
    }
  }

  @Test fun colorsAsksTheCardsColourAmongFourNames() = playColorRounds(R.id.button_colors,
      listOf(R.id.button_choice_1, R.id.button_choice_2, R.id.button_choice_3, R.id.button_choice_4)) { activity, buttons ->
    val card = activity.findViewById<CardView>(R.id.cv_color_guess).background
    // Reads the tint through reflection on the background drawable's private mTint field, so this
    // depends on the drawable's class having that field.
    val tint = card.javaClass.getDeclaredField("mTint").apply { isAccessible = true }.get(card) as ColorStateList
    val answer = paletteName(tint.defaultColor)
    Triple(buttons.map { it.text.toString() }, answer, setOf(answer))
  }

  @Test fun colors2AsksTheInkOfAWordNamingAnotherColour() = playColorRounds(R.id.button_colors_2,
      listOf(R.id.fragment_colors_2_button_choice_1, R.id.fragment_colors_2_button_choice_2,
          R.id.fragment_colors_2_button_choice_3, R.id.fragment_colors_2_button_choice_4)) { activity, buttons ->
    val word = activity.findViewById<TextView>(R.id.fragment_colors_2_textview_color)
    // The word names one colour and is drawn in another. The answer is the ink, and both colours
    // count as used in the round.
    val ink = paletteName(word.currentTextColor)
    assertNotEquals(ink, word.text.toString())
    Triple(buttons.map { it.text.toString() }, ink, setOf(ink, word.text.toString()))
  }

  @Test fun colors3AsksTheButtonOfTheNamedColourWhateverTheInk() = playColorRounds(R.id.button_colors_3,
      listOf(R.id.fragment_colors_3_button_choice_1, R.id.fragment_colors_3_button_choice_2,
          R.id.fragment_colors_3_button_choice_3, R.id.fragment_colors_3_button_choice_4)) { activity, buttons ->
    val word = activity.findViewById<TextView>(R.id.fragment_colors_3_textview_color)
    val ink = paletteName(word.currentTextColor)
    assertNotEquals(ink, word.text.toString())
    // The choices are read from the buttons' background tints, not their text. The answer is the
    // colour the word names, whatever its ink.
    Triple(buttons.map { paletteName(it.backgroundTintList!!.defaultColor) }, word.text.toString(), setOf(ink, word.text.toString()))
  }

  @Test fun removeByNameDropsOneColourIgnoringCaseAndKeepsTheList() {
    // The palette has nine distinctly named colours.
    val colours = palette
    assertEquals(9, colours.map { it.name }.toSet().size)
    val red = context.getString(R.string.red)
    // removeByName matches the name ignoring case, removes it from the given list and returns that
    // same list instance.
    assertSame(colours, ColorUtils.removeByName(red.uppercase(), colours))
    assertEquals(8, colours.size)
    assertFalse(colours.any { it.name == red })
    // An unknown name and null both leave the list at eight entries.
    ColorUtils.removeByName("no such colour", colours)
    ColorUtils.removeByName(null, colours)
    assertEquals(8, colours.size)
  }
}
