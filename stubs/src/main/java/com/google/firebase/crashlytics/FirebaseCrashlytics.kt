// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
// here serves: messages and exceptions are kept in lists and logged, nothing is sent. Only what the
// app calls.
package com.google.firebase.crashlytics

import android.util.Log
import java.util.Collections

class FirebaseCrashlytics private constructor() {

    fun log(message: String) {
        logs.add(message)
        Log.d("FirebaseCrashlytics", message)
    }

    fun recordException(throwable: Throwable) {
        exceptions.add(throwable)
        Log.w("FirebaseCrashlytics", "recordException", throwable)
    }

    companion object {
        /** Every message given to log() in this process, oldest first. */
        @JvmStatic
        val logs: MutableList<String> = Collections.synchronizedList(ArrayList())

        /** Every throwable given to recordException() in this process, oldest first. */
        @JvmStatic
        val exceptions: MutableList<Throwable> = Collections.synchronizedList(ArrayList())

        private val shared = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = shared
    }
}
