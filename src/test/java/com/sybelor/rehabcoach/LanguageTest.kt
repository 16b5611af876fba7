/*
 * Checks the language section from end to end: the home screen's exercise buttons, the alphabet
 * and vowel tile exercises, the scramble exercise fetching words from a local DictionaryServer,
 * and JsonParser's reading of dictionary JSON. The server runs once for the class on the port
 * named by the dictionary.url system property. Tests wait for network results by sleeping and
 * running the main looper in turns.
 */
package com.sybelor.rehabcoach

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.preference.PreferenceManager
import com.sybelor.rehabcoach.AppTestSupport.click
import com.sybelor.rehabcoach.AppTestSupport.currentDestination
import com.sybelor.rehabcoach.AppTestSupport.idle
import com.sybelor.rehabcoach.AppTestSupport.latestToast
import com.sybelor.rehabcoach.AppTestSupport.launchMain
import com.sybelor.rehabcoach.AppTestSupport.setOnline
import com.sybelor.rehabcoach.helpers.JsonParser
import com.sybelor.rehabcoach.uicontrollers.activities.MainActivity
import com.sybelor.stubs.dictionary.DictionaryServer
import java.io.File
import java.net.URL
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageTest {

  companion object {
    /**
     * The server is shared by every test in the class, and one test stops it and starts it again
     * on the same port.
     */
    private val server = DictionaryServer()
    private var port = 0

    /** BASE_URL is read once per sandbox: reuse an address set earlier in this JVM, else set ours. */
    @BeforeClass @JvmStatic fun startServer() {
      val url = System.getProperty("dictionary.url")
      // When no address is set, start() picks one and its port is kept so the server can be
      // restarted there; otherwise the server starts on the port of the address already set.
      if (url == null) System.setProperty("dictionary.url", server.start().also { port = URL(it).port })
      else { port = URL(url).port; server.start(port) }
    }

    @AfterClass @JvmStatic fun stopServer() = server.stop()
  }

  private val served: Set<String> by lazy {
    // This is the word list the server serves, found relative to either of two working
    // directories; first() fails if neither file exists.
    listOf(File("stubs/words/en.txt"), File("../stubs/words/en.txt")).first { it.isFile }
      .readLines().map { it.trim().lowercase() }.toSet()
  }

  /**
   * The language exercises reuse math_right_toast_message as their right-answer toast.
   */
  private fun correct(a: MainActivity) = a.getString(R.string.math_right_toast_message)
  private fun incorrect(a: MainActivity) = a.getString(R.string.incorrect_toast_message)

  private fun open(button: Int, online: Boolean = false): MainActivity {
    val activity = launchMain()
    setOnline(online)
    click(activity, R.id.fragment_main_ll_language)
    click(activity, button)
    return activity
  }

  /**
   * Only visible TextViews count, so a tile hidden by a right tap drops out of the list.
   */
  private fun tiles(a: MainActivity): List<TextView> = a.findViewById<ViewGroup>(R.id.main_layout).let { g ->
    (0 until g.childCount).map { g.getChildAt(it) }.filterIsInstance<TextView>().filter { it.visibility == View.VISIBLE }
  }

  /** A [wrong] tap first, then the letters in [order]: each right tap hides its tile, the last deals a new round. */
  private fun solve(a: MainActivity, order: List<String>, wrong: String) {
    val shown = tiles(a)
    shown.single { it.text.toString() == wrong }.performClick()
    idle()
    assertEquals(incorrect(a), latestToast())
    // A wrong tap toasts but hides nothing, so the tile count is unchanged.
    assertEquals(shown.size, tiles(a).size)
    for ((i, letter) in order.withIndex()) {
      val tile = shown.single { it.text.toString() == letter }
      tile.performClick()
      idle()
      // The last right tap deals a new round at once, so that tile is not checked for hiding.
      if (i < order.size - 1) assertEquals(View.INVISIBLE, tile.visibility)
    }
    assertEquals(correct(a), latestToast())
    // The new round shows as many tiles as the one just solved.
    assertEquals(shown.size, tiles(a).size)
  }

  private fun waitFor(condition: () -> Boolean) {
    // Polls for up to 10 seconds: the sleep gives the network thread time, and idle() runs
    // whatever it has posted to the main looper.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
      assertTrue("timed out", System.currentTimeMillis() < end)
      Thread.sleep(20)
      idle()
    }
  }

  @Test fun languageHomeOpensItsSixExercisesAndHidesScrambleIOnceOpened() {
    val prefs = PreferenceManager.getDefaultSharedPreferences(AppTestSupport.context)
    val targets = listOf(R.id.button_abc_i to R.id.alphabetFragment, R.id.button_abc_ii to R.id.alphabet2Fragment,
        R.id.button_alphabet_inverted to R.id.invertedAlphabetFragment, R.id.button_vowels to R.id.vowelsFragment,
        R.id.button_scramble to R.id.scrambleFragment, R.id.button_scramble_ii to R.id.scrambleFragment)
    for ((button, destination) in targets) {
      val activity = launchMain()
      setOnline(false)
      click(activity, R.id.fragment_main_ll_language)
      val scrambleOne = activity.findViewById<View>(R.id.button_scramble).visibility
      // Preferences persist across launches within this test, so the button is visible until a
      // scramble screen has been opened and hidden after that.
      assertEquals(if (prefs.getBoolean("scramble_1", false)) View.INVISIBLE else View.VISIBLE, scrambleOne)
      click(activity, button)
      assertEquals(destination, currentDestination(activity))
      if (destination == R.id.scrambleFragment) {
        // Both scramble buttons lead to scrambleFragment and differ only in the level argument, 1
        // or 2.
        val level = activity.findNavController(R.id.my_nav_host_fragment).currentBackStackEntry!!.arguments!!.getInt("level")
        assertEquals(if (button == R.id.button_scramble) 1 else 2, level)
        assertTrue(prefs.getBoolean("scramble_1", false))
      } else {
        assertFalse(prefs.getBoolean("scramble_1", false))
      }
    }
  }

  @Test fun alphabetIsTappedFromAToZ() {
    val activity = open(R.id.button_abc_i)
    val alphabet = activity.resources.getStringArray(R.array.alphabet).toList()
    assertEquals(alphabet.toSet(), tiles(activity).map { it.text.toString() }.toSet())
    // alphabet[1] is wrong as the first tap, since the first letter is expected.
    solve(activity, alphabet, alphabet[1])
  }

  @Test fun alphabetTwoIsTappedInAlphabeticalOrder() {
    val activity = open(R.id.button_abc_ii)
    val alphabet = activity.resources.getStringArray(R.array.alphabet).toList()
    val letters = tiles(activity).map { it.text.toString() }
    // This level deals 15 distinct letters, tapped in their alphabet order.
    assertEquals(15, letters.toSet().size)
    val order = letters.sortedBy { alphabet.indexOf(it) }
    // The last letter in the order is wrong as a first tap.
    solve(activity, order, order.last())
  }

  @Test fun invertedAlphabetIsTappedFromZToA() {
    val activity = open(R.id.button_alphabet_inverted)
    val alphabet = activity.resources.getStringArray(R.array.alphabet).toList()
    assertEquals(alphabet.toSet(), tiles(activity).map { it.text.toString() }.toSet())
    // In reversed order alphabet[0] comes last, so tapping it first is wrong.
    solve(activity, alphabet.reversed(), alphabet[0])
  }

  @Test fun vowelsAreAllTapped() {
    val activity = open(R.id.button_vowels)
    val vowels = activity.resources.getStringArray(R.array.vowels).toList()
    val letters = tiles(activity).map { it.text.toString() }
    assertTrue(letters.containsAll(vowels))
    // Any shown letter that is not a vowel serves as the wrong tap.
    solve(activity, vowels, letters.first { it !in vowels })
  }

  @Test fun scrambleShowsAServedWordAndItsAnagramAtBothLevels() {
    for (level in 1..2) {
      val activity = open(if (level == 1) R.id.button_scramble else R.id.button_scramble_ii, online = true)
      waitFor { activity.findViewById<View>(R.id.fragment_scramble_layout_exercise).visibility == View.VISIBLE }
      val word = activity.findViewById<TextView>(R.id.fragment_scramble_word_text_view).text.toString()
      assertTrue(word, word in served)
      // Level 1 words have 3 to 7 letters, and level 2 words have more than 5.
      assertTrue(word, if (level == 1) word.length in 3..7 else word.length > 5)
      val guesses = listOf(R.id.fragment_scramble_guess_1_text_view, R.id.fragment_scramble_guess_2_text_view,
          R.id.fragment_scramble_guess_3_text_view, R.id.fragment_scramble_guess_4_text_view).map { activity.findViewById<TextView>(it) }
      // A guess is an anagram when its sorted letters equal the word's, and exactly one of the
      // four must be.
      val anagrams = guesses.filter { it.text.toString().toList().sorted() == word.toList().sorted() }
      assertEquals(1, anagrams.size)
      guesses.first { it !in anagrams }.performClick()
      idle()
      assertEquals(incorrect(activity), latestToast())
      anagrams[0].performClick()
      idle()
      assertEquals(correct(activity), latestToast())
      // A right answer disables all four guesses.
      assertFalse(guesses.any { it.isEnabled })
    }
  }

  @Test fun scrambleShowsTheErrorLayoutOfflineOrFailingAndATapRetries() {
    val activity = open(R.id.button_scramble)
    val error = activity.findViewById<View>(R.id.fragment_scramble_connection_error_layout)
    val exercise = activity.findViewById<View>(R.id.fragment_scramble_layout_exercise)
    assertEquals(View.VISIBLE, error.visibility)
    assertEquals(View.INVISIBLE, exercise.visibility)

    setOnline(true)
    error.performClick()
    waitFor { exercise.visibility == View.VISIBLE }
    assertEquals(View.GONE, error.visibility)
    assertTrue(activity.findViewById<TextView>(R.id.fragment_scramble_word_text_view).text.toString() in served)

    // With the server stopped, the online request fails and the error layout shows; the finally
    // block restarts the server on the same port, which later tests still reach through
    // dictionary.url.
    server.stop()
    try {
      val failing = open(R.id.button_scramble_ii, online = true)
      waitFor { failing.findViewById<View>(R.id.fragment_scramble_connection_error_layout).visibility == View.VISIBLE }
      assertEquals(View.INVISIBLE, failing.findViewById<View>(R.id.fragment_scramble_layout_exercise).visibility)
    } finally {
      server.start(port)
    }
  }

  @Test fun jsonParserReadsHeadwordsByLevelAndSurvivesBadJson() {
    val json = """{"available_n_pages": 7, "results": [{"headword": {"text": "garden"}},
      {"headword": [{"text": "cat"}, {"text": "dog"}]}, {"headword": {"pos": "noun"}},
      {"headword": {"text": "elephants"}}, {"headword": {"text": "ox"}}, {"headword": {"text": "house"}}]}"""
    assertEquals(7, JsonParser.getNumberOfAvailablePages(json))
    // Worked case: the headwords read are garden, cat (the first text of the array, since dog
    // never appears), elephants, ox and house, and the one without text is skipped. Level 1 keeps
    // 3 to 7 letters, giving cat 3, house 5, garden 6 in order of length. Level 2 keeps more than
    // 5, giving garden 6 and elephants 9.
    assertEquals(listOf("cat", "house", "garden"), JsonParser.getWordsForLevel(json, 1))
    assertEquals(listOf("garden", "elephants"), JsonParser.getWordsForLevel(json, 2))
    assertEquals(emptyList<String>(), JsonParser.getWordsForLevel(json, 3))

    // A missing field or unreadable JSON gives the default of 600 pages.
    assertEquals(600, JsonParser.getNumberOfAvailablePages("""{"results": []}"""))
    assertEquals(600, JsonParser.getNumberOfAvailablePages("error"))
    assertEquals(emptyList<String>(), JsonParser.getWordsForLevel("error", 1))
    // A headword that is no object is skipped: the words after it are still read.
    val broken = """{"results": [{"headword": {"text": "garden"}}, {"headword": "x"}, {"headword": {"text": "cat"}}]}"""
    // The result is again ordered by length, so cat comes before garden.
    assertEquals(listOf("cat", "garden"), JsonParser.getWordsForLevel(broken, 1))
  }
}
