/*
 * Sends usage events to Firebase Analytics, with one method per app section or action. A caller
 * passes its context, and the method gets the shared FirebaseAnalytics instance for it and logs
 * the matching string constant from the constants package. No state is kept here, and every call
 * looks the instance up again. So the methods can be called in any order from any screen that
 * holds a context.
 */
package com.sybelor.rehabcoach.analytics

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics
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

/**
 * Each method logs one Firebase event with no parameters, and does nothing when the context is
 * null. Event names are the constants in Common.kt.
 */
object Analytics {
    fun logEventMath(context: Context?) {
        // A null context, such as a Fragment gives while it is not attached, makes the call a
        // silent no-op rather than an error.
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            // Passing null as the bundle logs the event with no custom parameters. The event name
            // is the plain constant text, so this logs "math".
            firebaseAnalytics.logEvent(MATH, null)
        }
    }

    fun logEventLanguage(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent(LANGUAGE, null)
        }
    }

    fun logEventPerception(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent(PERCEPTION, null)
        }
    }

    fun logEventMemory(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent(MEMORY, null)
        }
    }

    fun logEventDraw(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent(DRAW, null)
        }
    }

    fun logEventVideos(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            // Logs "videos", the same text as FIELD_VIDEOS in Database.kt. They are separate
            // constants, so changing one leaves the other as it is.
            firebaseAnalytics.logEvent(VIDEOS, null)
        }
    }

    /**
     * Logs SUPPORT ("support"), not "donate".
     */
    fun logEventDonate(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent(SUPPORT, null)
        }
    }

    fun logEventCredits(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent(CREDITS, null)
        }
    }

    fun logEventContactUs(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent(CONTACT_US, null)
        }
    }

    fun logEventPrivacyPolicy(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent(PRIVACY_POLICY, null)
        }
    }

    /**
     * Logs WATCH_AD ("watch_ad"). The event name differs from the method name, so trace events by
     * their constant.
     */
    fun logEventWatchAnAd(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent(WATCH_AD, null)
        }
    }
}
