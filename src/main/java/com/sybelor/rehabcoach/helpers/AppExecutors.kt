/*
 * Lazily builds one shared set of executors: a single-thread one that runs disk tasks in
 * submission order, a three-thread pool for network tasks, and one that posts tasks to the Android
 * main thread.
 */
package com.sybelor.rehabcoach.helpers

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppExecutors private constructor(
  private val diskIO: Executor,
  private val networkIO: Executor,
  private val mainThread: Executor) {

  fun diskIO() = diskIO

  fun networkIO() = networkIO

  fun mainThread() = mainThread

  private class MainThreadExecutor : Executor {
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
      mainThreadHandler.post(command)
    }
  }

  companion object {
    private val LOCK = Any()
    @Volatile private var sInstance: AppExecutors? = null

    val instance: AppExecutors?
      get() {
        // The check is repeated under the lock so that two racing first callers build only one
        // instance.
        if (sInstance == null) {
          synchronized(LOCK) {
            if (sInstance == null) sInstance = AppExecutors(
              Executors.newSingleThreadExecutor(),
              Executors.newFixedThreadPool(3),
              MainThreadExecutor())
          }
        }
        return sInstance
      }
  }
}
