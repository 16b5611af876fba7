/*
 * Checks the app's analytics, crash logging and executor helpers against the records that
 * FirebaseAnalytics and FirebaseCrashlytics keep for the whole process, and against real executor
 * threads. Those records are shared by every test, so each test compares only what it added: the
 * part after a size mark, or the last element.
 */
package com.sybelor.rehabcoach

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sybelor.rehabcoach.AppTestSupport.idle
import com.sybelor.rehabcoach.analytics.Analytics
import com.sybelor.rehabcoach.constants.CONTACT_US
import com.sybelor.rehabcoach.constants.CREDITS
import com.sybelor.rehabcoach.constants.DRAW
import com.sybelor.rehabcoach.constants.LANGUAGE
import com.sybelor.rehabcoach.constants.MATH
import com.sybelor.rehabcoach.constants.MEMORY
import com.sybelor.rehabcoach.constants.PERCEPTION
import com.sybelor.rehabcoach.constants.PRIVACY_POLICY
import com.sybelor.rehabcoach.constants.SUPPORT
import com.sybelor.rehabcoach.constants.VIDEOS
import com.sybelor.rehabcoach.constants.WATCH_AD
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.helpers.AppExecutors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ServicesTest {

  @Test fun analyticsLogsEachEventUnderItsConstantAndNothingWithoutAContext() {
    val calls = listOf<Pair<(Context?) -> Unit, String>>(Analytics::logEventMath to MATH, Analytics::logEventLanguage to LANGUAGE,
        Analytics::logEventPerception to PERCEPTION, Analytics::logEventMemory to MEMORY, Analytics::logEventDraw to DRAW,
        Analytics::logEventVideos to VIDEOS, Analytics::logEventDonate to SUPPORT, Analytics::logEventCredits to CREDITS,
        Analytics::logEventContactUs to CONTACT_US, Analytics::logEventPrivacyPolicy to PRIVACY_POLICY, Analytics::logEventWatchAnAd to WATCH_AD)
    val before = FirebaseAnalytics.events.size
    calls.forEach { (log, _) -> log(AppTestSupport.context) }
    // The null pass must log nothing. If it logged, the slice after the mark would hold 22 names
    // instead of 11, and the comparison below would fail.
    calls.forEach { (log, _) -> log(null) }
    assertEquals(calls.map { it.second }, FirebaseAnalytics.events.drop(before).map { it.first })
  }

  @Test fun crashHandlerLogsBreadcrumbsAndExceptions() {
    CrashHandler.logEvent("PairsFragment", "init")
    assertEquals("PairsFragment -> init", FirebaseCrashlytics.logs.last())
    val failure = IllegalStateException("no card")
    CrashHandler.logException(failure)
    // assertSame, not assertEquals: the very throwable object must reach recordException.
    assertSame(failure, FirebaseCrashlytics.exceptions.last())
  }

  @Test fun appExecutorsRunWorkOnTheirThreadsAndPostToTheMainLooper() {
    val executors = AppExecutors.instance!!
    val main = Thread.currentThread()
    // There are four parties: the three network jobs plus this thread. This thread's own await is
    // released only when all three jobs are running at the same time, so a pool with fewer threads
    // makes it time out after five seconds.
    val barrier = CyclicBarrier(4)
    val diskThreads = mutableListOf<Thread>()
    repeat(2) { executors.diskIO().execute { synchronized(diskThreads) { diskThreads += Thread.currentThread() } } }
    // Three network jobs meet at the barrier: they run side by side.
    repeat(3) { executors.networkIO().execute { barrier.await(5, TimeUnit.SECONDS) } }
    barrier.await(5, TimeUnit.SECONDS)
    // A third disk job meets this thread here. On one in-order disk thread it runs only after both
    // recording jobs, so the list is complete before it is read.
    val done = CyclicBarrier(2)
    executors.diskIO().execute { done.await(5, TimeUnit.SECONDS) }
    done.await(5, TimeUnit.SECONDS)
    assertEquals(2, diskThreads.size)
    assertSame(diskThreads[0], diskThreads[1]) // one disk thread, in order
    assertNotSame(main, diskThreads[0])

    var ranOn: Thread? = null
    executors.mainThread().execute { ranOn = Thread.currentThread() }
    assertNull(ranOn) // queued, not run in place
    idle()
    assertSame(main, ranOn)
  }

  @Test fun appExecutorsFirstAccessesRacingGiveOneInstance() {
    val field = AppExecutors::class.java.getDeclaredField("sInstance").apply { isAccessible = true }
    val lock = AppExecutors::class.java.getDeclaredField("LOCK").apply { isAccessible = true }.get(null)
    // Clearing the private static field turns the next instance access into a first access, which
    // builds a new AppExecutors.
    field.set(null, null)
    var other: AppExecutors? = null
    val racer = Thread { other = AppExecutors.instance }
    // Holding LOCK keeps the racer waiting once it is BLOCKED. This thread then builds the
    // instance. The racer, let in afterwards, must get that same object, which requires the getter
    // to check the field again inside the lock.
    val first = synchronized(lock) {
      racer.start()
      while (racer.state != Thread.State.BLOCKED) Thread.sleep(1) // it saw no instance and waits for the lock
      AppExecutors.instance
    }
    racer.join(5000)
    assertSame(first, other)
  }
}
