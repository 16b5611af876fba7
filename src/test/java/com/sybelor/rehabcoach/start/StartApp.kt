/*
 * main starts a loopback dictionary search server and hands its address and the Firestore data
 * path to the app through system properties. It then runs run() through JUnitCore and exits with
 * the result. run() marks the network as Wi-Fi, starts MainActivity and walks its view tree.
 */
package com.sybelor.rehabcoach.start

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.uicontrollers.activities.MainActivity
import com.sybelor.stubs.dictionary.DictionaryServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import kotlin.system.exitProcess

/**
 * Starts the app as Android would, under Robolectric (its host here): the manifest's application,
 * then the launcher activity, on a device with Wi-Fi. Prints what the main screen shows. Not a test
 * of the suite: README's start command runs it through [main].
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

  @Test fun run() {
    val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val wifi = ShadowNetworkCapabilities.newInstance()
    shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    // The active network gets Wi-Fi capabilities before MainActivity is created, so the app sees a
    // connection from the start.
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, wifi)

    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    ShadowLooper.idleMainLooper()
    println("Toolbar: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
    printTexts(activity.findViewById(R.id.fragment_main_constraint_layout))
  }

  private fun printTexts(view: View) {
    // Depth-first, in child order. Groups are entered whatever their visibility, so only each
    // TextView's own flag filters, and Buttons print too because they are TextViews.
    if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    else if (view is TextView && view.visibility == View.VISIBLE) println("  " + view.text)
  }

  companion object {
    @JvmStatic fun main(args: Array<String>) {
      val server = DictionaryServer()
      System.setProperty("dictionary.url", server.start())
      // A path given on the command line is kept. The property must be set before
      // FirebaseFirestore is first used, because its store reads it once when built.
      System.setProperty("firestore.data", System.getProperty("firestore.data", "stubs/data/firestore.json"))
      System.setProperty("robolectric.usePreinstrumentedJars", "false")
      val result = JUnitCore.runClasses(StartApp::class.java)
      result.failures.forEach { println(it.trace) }
      server.stop()
      exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
  }
}
