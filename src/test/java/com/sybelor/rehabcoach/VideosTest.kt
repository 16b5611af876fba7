/*
 * Drives the facial videos screen and its view model, reading titles and video ids from the
 * Firestore data set. The activity requests INTERNET with code 101 and keeps its list hidden until
 * that is granted. It then fills the RecyclerView from the document named by the device language's
 * setting. The view model reports through three states: progress, content, and a message string
 * resource id. shownVideos lays the list out by hand so that its rows get view holders.
 */
package com.sybelor.rehabcoach

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.youtube.player.YouTubePlayerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sybelor.rehabcoach.AppTestSupport.idle
import com.sybelor.rehabcoach.AppTestSupport.setOnline
import com.sybelor.rehabcoach.uicontrollers.activities.videos.FacialVideosActivity
import com.sybelor.rehabcoach.viewmodels.VideosViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class VideosTest {

  @Test fun grantedScreenListsTheLanguagesVideosAndATapPlaysOne() {
    val activity = Robolectric.buildActivity(FacialVideosActivity::class.java).setup().get()
    idle()
    val ad = activity.findViewById<AdView>(R.id.activity_facial_videos_ad_view)
    assertEquals(View.VISIBLE, ad.visibility)
    assertEquals(1, ad.childCount) // the banner loaded

    // The activity asks on its own during setup, because the application has not yet been granted
    // INTERNET.
    val request = shadowOf(activity).lastRequestedPermission
    assertEquals(101, request.requestCode)
    assertArrayEquals(arrayOf(Manifest.permission.INTERNET), request.requestedPermissions)
    activity.onRequestPermissionsResult(101, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    assertNotSame(request, shadowOf(activity).lastRequestedPermission) // denied: asked again

    val list = activity.findViewById<RecyclerView>(R.id.activity_facial_videos_recycler_view)
    assertEquals(View.GONE, list.visibility)
    activity.onRequestPermissionsResult(101, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    idle()
    assertEquals(View.VISIBLE, list.visibility)
    assertEquals(View.GONE, activity.findViewById<View>(R.id.activity_facial_videos_layout_video_list_progress_bar).visibility)
    val rows = shownVideos(activity)
    // stubs/data/firestore.json, videos_collection/english (langauge_setting of the default locale)
    assertEquals(listOf("Smile wide", "Raise your eyebrows", "Puff your cheeks", "Close your eyes tightly"), rows.map { it.text.toString() })

    // The second row must start its own video. The player's only child shows the id that was
    // passed to loadVideo.
    rows[1].performClick()
    idle()
    val screen = activity.findViewById<YouTubePlayerView>(R.id.activity_facial_videos_youtube_view).getChildAt(0) as TextView
    assertEquals("en-brows-02", screen.text.toString())

    activity.findViewById<View>(R.id.activity_facial_videos_image_button_back).performClick()
    assertTrue(activity.isFinishing)
  }

  @Test fun anAlreadyGrantedPermissionListsTheVideosWithoutAsking() {
    // INTERNET is granted before setup, so the activity lists the videos with no request recorded
    // on its shadow.
    shadowOf(AppTestSupport.context as android.app.Application).grantPermissions(Manifest.permission.INTERNET)
    val activity = Robolectric.buildActivity(FacialVideosActivity::class.java).setup().get()
    idle()
    assertEquals(null, shadowOf(activity).lastRequestedPermission)
    assertEquals(4, shownVideos(activity).size)
  }

  @Test @Config(qualifiers = "es-rES")
  fun aSpanishDeviceListsTheSpanishVideos() {
    val activity = Robolectric.buildActivity(FacialVideosActivity::class.java).setup().get()
    activity.onRequestPermissionsResult(101, arrayOf(Manifest.permission.INTERNET), intArrayOf(PackageManager.PERMISSION_GRANTED))
    idle()
    // videos_collection/español, the langauge_setting of values-es
    assertEquals(listOf("Sonreír ampliamente", "Levantar las cejas", "Inflar las mejillas"), shownVideos(activity).map { it.text.toString() })
  }

  /**
   * Lays the RecyclerView out at 480 by 2000 pixels so that it binds its rows. A row left unbound
   * gives a null view holder, and the !! would throw, so every item must fit that height.
   */
  private fun shownVideos(activity: FacialVideosActivity): List<Button> {
    val list = activity.findViewById<RecyclerView>(R.id.activity_facial_videos_recycler_view)
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 2000)
    return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView as Button }
  }

  @Test fun viewModelGivesTheListOrAnEmptyOneWithTheErrorsMessage() {
    setOnline(true)
    val app = AppTestSupport.context as android.app.Application
    val model = VideosViewModel()
    // progressState turns true at once, before the looper runs the load, and returns to false when
    // the load answers.
    model.getVideoList(app, "español")
    assertTrue(model.progressState.value!!)
    idle()
    assertFalse(model.progressState.value!!)
    assertEquals(listOf("es-sonrisa-01", "es-cejas-02", "es-mejillas-03"), model.contentState.value!!.map { it.url })

    // FirebaseCrashlytics.exceptions spans the whole process, so only growth past this mark is
    // counted.
    val logged = FirebaseCrashlytics.exceptions.size
    // A missing document is an error. The message is the loading one, the list is emptied rather
    // than left at the three Spanish videos, and exactly one exception is recorded.
    model.getVideoList(app, "klingon") // no such document
    idle()
    assertEquals(R.string.error_loading_videos, model.messageState.value)
    assertEquals(0, model.contentState.value!!.size)
    assertFalse(model.progressState.value!!)
    assertEquals(logged + 1, FirebaseCrashlytics.exceptions.size)

    // Offline, the message becomes the connection one and the list is empty again, but nothing new
    // is recorded as an exception.
    setOnline(false)
    model.getVideoList(app, "english")
    idle()
    assertEquals(R.string.no_internet_connection, model.messageState.value)
    assertEquals(0, model.contentState.value!!.size)
    assertEquals(logged + 1, FirebaseCrashlytics.exceptions.size) // a lost connection is not a crash
  }
}
