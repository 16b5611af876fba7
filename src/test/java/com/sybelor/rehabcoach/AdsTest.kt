/*
 * Checks the drawer's watch-an-ad item while MobileAds.failLoads makes ad loads fail or succeed: a
 * failed load stays silent until the user asks, a successful load shows the ad only on the next
 * tap, and the thanks toast comes after it.
 */
package com.sybelor.rehabcoach

import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import com.sybelor.rehabcoach.AppTestSupport.idle
import com.sybelor.rehabcoach.AppTestSupport.latestToast
import com.sybelor.rehabcoach.AppTestSupport.launchMain
import com.sybelor.rehabcoach.uicontrollers.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {

  /**
   * failLoads is a shared static switch, so it is reset after each test.
   */
  @After fun loadAdsAgain() { MobileAds.failLoads = false }

  private fun watchAnAd(activity: MainActivity) {
    activity.findViewById<NavigationView>(R.id.activity_main_nav_view).menu.performIdentifierAction(R.id.watchAnAd, 0)
    idle()
  }

  @Test fun watchAnAdToastsFailureOnlyWhenAskedAndThanksAfterTheAdCloses() {
    MobileAds.failLoads = true
    val activity = launchMain()
    assertNull(latestToast()) // the silent preload failed without a word
    watchAnAd(activity)
    assertEquals(activity.getString(R.string.couldnt_load_ad), latestToast())

    MobileAds.failLoads = false
    watchAnAd(activity) // loads this time; the ad shows on the next tap
    // The toast is unchanged, because loading gave no toast of its own.
    assertEquals(activity.getString(R.string.couldnt_load_ad), latestToast())
    watchAnAd(activity)
    assertEquals(activity.getString(R.string.thank_you_smiley_face), latestToast())
  }
}
