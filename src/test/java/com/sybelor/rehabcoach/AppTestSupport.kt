package com.sybelor.rehabcoach

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.RuntimeEnvironment
import com.sybelor.rehabcoach.uicontrollers.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** Shared steps of the tests: the app as a user meets it, from MainActivity onwards. */
object AppTestSupport {

  val context: Context get() = RuntimeEnvironment.getApplication()

  /** Marks the device online (Wi-Fi) or offline, as the app's Network check reads it. */
  fun setOnline(online: Boolean) {
    val manager = context.getSystemService(ConnectivityManager::class.java)
    val shadow = shadowOf(manager)
    if (online) {
      val capabilities = ShadowNetworkCapabilities.newInstance()
      shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
      shadow.setNetworkCapabilities(manager.activeNetwork, capabilities)
    } else {
      shadow.setActiveNetworkInfo(null)
      shadow.setDefaultNetworkActive(false)
      shadow.setNetworkCapabilities(manager.activeNetwork, null)
    }
  }

  fun launchMain(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity
  }

  fun idle() = ShadowLooper.idleMainLooper()

  /** Runs the main looper on past delayed posts (rounds that restart after a second, say). */
  fun idleFor(millis: Long) = ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)

  fun click(activity: MainActivity, id: Int) {
    activity.findViewById<View>(id).performClick()
    idle()
  }

  fun currentDestination(activity: MainActivity): Int =
    activity.findNavController(R.id.my_nav_host_fragment).currentDestination!!.id

  /** The fragment the nav host shows now. */
  fun shownFragment(activity: MainActivity): Fragment {
    val host = activity.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment
    return host.childFragmentManager.primaryNavigationFragment!!
  }

  fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
