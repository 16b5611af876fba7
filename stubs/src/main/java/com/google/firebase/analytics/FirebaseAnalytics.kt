// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here
// serves: events are kept in a list and logged, nothing is sent. Only what the app calls.
@file:Suppress("UNUSED_PARAMETER")

package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import java.util.Collections

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
        Log.i("FirebaseAnalytics", "logEvent $name $params")
    }

    companion object {
        /** Every event logged in this process (name, parameters), oldest first. */
        @JvmStatic
        val events: MutableList<Pair<String, Bundle?>> = Collections.synchronizedList(ArrayList())

        private val shared = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = shared
    }
}
