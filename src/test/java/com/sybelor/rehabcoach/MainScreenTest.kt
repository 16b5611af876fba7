/*
 * Robolectric tests for the main screen. They cover the toolbar title, the six section tiles and
 * the ad container at launch, where each tile and drawer item leads, how up and back behave, and
 * the "new" labels that follow the default shared preferences. A test that must start again from
 * the main fragment calls launchMain for a new MainActivity instead of going back. The current
 * navigation destination comes from currentDestination. Activities started outside navigation are
 * read, and used up, through the shadow's nextStartedActivity.
 */
package com.sybelor.rehabcoach

import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import com.google.android.material.navigation.NavigationView
import com.sybelor.rehabcoach.AppTestSupport.click
import com.sybelor.rehabcoach.AppTestSupport.currentDestination
import com.sybelor.rehabcoach.AppTestSupport.idle
import com.sybelor.rehabcoach.AppTestSupport.launchMain
import com.sybelor.rehabcoach.application.ApplicationRehabCoach
import com.sybelor.rehabcoach.uicontrollers.activities.ActivityWebView
import com.sybelor.rehabcoach.uicontrollers.activities.MainActivity
import com.sybelor.rehabcoach.uicontrollers.activities.drawing.DrawingActivity
import com.sybelor.rehabcoach.uicontrollers.activities.videos.FacialVideosActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

  /**
   * Fires the menu item through the NavigationView's menu instead of opening the drawer and
   * clicking its row. Flags 0 asks for the default handling. idle() then runs before any assertion
   * reads the result.
   */
  private fun tapDrawerItem(activity: MainActivity, itemId: Int) {
    activity.findViewById<NavigationView>(R.id.activity_main_nav_view).menu.performIdentifierAction(itemId, 0)
    idle()
  }

  @Test fun launchShowsTitleTilesAndBanner() {
    // Checks that Robolectric built the app's own Application subclass and not a generic one.
    assertTrue(RuntimeEnvironment.getApplication() is ApplicationRehabCoach)
    val activity = launchMain()
    assertEquals(activity.getString(R.string.app_name), activity.findViewById<Toolbar>(R.id.toolbar).title)
    // All six tiles, including the two that open separate activities, must be visible on the first
    // screen.
    for (tile in listOf(R.id.fragment_main_ll_math, R.id.fragment_main_ll_language, R.id.fragment_main_ll_perception,
        R.id.fragment_main_ll_memory, R.id.fragment_main_ll_videos, R.id.fragment_main_ll_drawing)) {
      assertEquals(View.VISIBLE, activity.findViewById<View>(tile).visibility)
    }
    // The ad container is expected visible here, on credits too (see
    // drawerOpensContactUsAndCredits), and only hidden once an exercise opens (see
    // adContainerHidesOnExercises).
    assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activity_main_layout_ad_container).visibility)
    assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activity_main_ad_view).visibility)
  }

  @Test fun tilesOpenTheirSections() {
    val sections = mapOf(R.id.fragment_main_ll_math to R.id.mathFragment, R.id.fragment_main_ll_language to R.id.languageFragment,
        R.id.fragment_main_ll_perception to R.id.perceptionFragment, R.id.fragment_main_ll_memory to R.id.memoryFagment)
    // A new activity is launched for each tile, so every click starts from the main fragment and
    // not from the section the previous tile opened.
    for ((tile, destination) in sections) {
      val activity = launchMain()
      click(activity, tile)
      assertEquals(destination, currentDestination(activity))
    }
    // Videos and drawing start other activities rather than navigating, so one activity serves
    // both clicks. nextStartedActivity removes each intent from the shadow's queue, so the second
    // read gets the drawing intent, not the videos one again.
    val activity = launchMain()
    click(activity, R.id.fragment_main_ll_videos)
    assertEquals(FacialVideosActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    click(activity, R.id.fragment_main_ll_drawing)
    assertEquals(DrawingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
  }

  @Test fun newLabelsFollowThePreferences() {
    var activity = launchMain()
    assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.fragment_main_text_view_new_exercises_math).visibility)
    assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.fragment_main_text_view_new_exercises_language).visibility)
    // commit() writes synchronously, so both keys are stored before the next launch reads them.
    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putBoolean("prime_numbers_1", true).putBoolean("scramble_1", true).commit()
    // The labels are checked on a newly launched activity, not on the one already showing.
    activity = launchMain()
    assertEquals(View.INVISIBLE, activity.findViewById<TextView>(R.id.fragment_main_text_view_new_exercises_math).visibility)
    assertEquals(View.INVISIBLE, activity.findViewById<TextView>(R.id.fragment_main_text_view_new_exercises_language).visibility)
  }

  @Test fun drawerOpensContactUsAndCredits() {
    var activity = launchMain()
    tapDrawerItem(activity, R.id.contactUs)
    assertEquals(R.id.contactUsFragment, currentDestination(activity))
    // The toolbar title follows the destination, here the contact-us string.
    assertEquals(activity.getString(R.string.contact_us), activity.findViewById<Toolbar>(R.id.toolbar).title)
    // Relaunched so that credits is reached from the main fragment and not from contact us.
    activity = launchMain()
    tapDrawerItem(activity, R.id.credits)
    assertEquals(R.id.creditsFragment, currentDestination(activity))
    assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activity_main_layout_ad_container).visibility)
  }

  @Test fun privacyPolicyOpensTheWebScreenWithTitleAndUrl() {
    val activity = launchMain()
    tapDrawerItem(activity, R.id.privacy_policy)
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(ActivityWebView::class.java.name, intent.component!!.className)
    // The captured intent is replayed into a real ActivityWebView. setup() drives it through
    // create, start and resume, so the action bar and WebView exist when they are read.
    val web = Robolectric.buildActivity(ActivityWebView::class.java, intent).setup().get()
    assertEquals(activity.getString(R.string.privacy_policy), web.supportActionBar!!.title)
    // The loaded address is read from the WebView's shadow, which records the last URL passed to
    // loadUrl.
    assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
  }

  @Test fun upAndBackReturnToMainAndBackClosesTheDrawerFirst() {
    val activity = launchMain()
    click(activity, R.id.fragment_main_ll_math)
    // onSupportNavigateUp returns true only when navigation handled the up action.
    assertTrue(activity.onSupportNavigateUp())
    idle()
    assertEquals(R.id.mainFragment, currentDestination(activity))

    click(activity, R.id.fragment_main_ll_memory)
    val drawer = activity.findViewById<DrawerLayout>(R.id.activity_main_drawer_layout)
    // Opens without animation, so the drawer counts as open at once.
    drawer.openDrawer(Gravity.START, false)
    idle()
    // With the drawer open, this first back press must only close the drawer and stay on the
    // memory fragment. The second one, further down, pops back to main.
    activity.onBackPressed()
    // Robolectric draws no frames: step the drawer's slide as frames would.
    repeat(20) { AppTestSupport.idleFor(50); drawer.computeScroll() }
    assertFalse(drawer.isDrawerOpen(Gravity.START))
    assertEquals(R.id.memoryFagment, currentDestination(activity))
    activity.onBackPressed()
    idle()
    assertEquals(R.id.mainFragment, currentDestination(activity))
  }

  /**
   * The ad container stays visible on the math home and goes GONE on an exercise screen.
   */
  @Test fun adContainerHidesOnExercises() {
    val activity = launchMain()
    click(activity, R.id.fragment_main_ll_math)
    assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activity_main_layout_ad_container).visibility)
    click(activity, R.id.fragment_math_home_button_operations_i)
    assertEquals(R.id.mathOperationsFragment, currentDestination(activity))
    assertEquals(View.GONE, activity.findViewById<View>(R.id.activity_main_layout_ad_container).visibility)
  }
}
