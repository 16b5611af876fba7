package com.sybelor.rehabcoach.analytics

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Each method logs one Firebase event with no parameters, and does nothing when the context is
 * null. Event names equal the matching constants in Common.kt, for example "contact_us" and
 * CONTACT_US.
 */
object Analytics {
    fun logEventMath(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent("math", null)
        }
    }

    fun logEventLanguage(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent("language", null)
        }
    }

    fun logEventPerception(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent("perception", null)
        }
    }

    fun logEventMemory(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent("memory", null)
        }
    }

    fun logEventDraw(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent("draw", null)
        }
    }

    fun logEventVideos(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent("videos", null)
        }
    }

    /**
     * Logs "support", not "donate", so it stays equal to the SUPPORT constant.
     */
    fun logEventDonate(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent("support", null)
        }
    }

    fun logEventCredits(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent("credits", null)
        }
    }

    fun logEventContactUs(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent("contact_us", null)
        }
    }

    fun logEventPrivacyPolicy(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent("privacy_policy", null)
        }
    }

    fun logEventWatchAnAd(context: Context?) {
        context?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(it)
            firebaseAnalytics.logEvent("watch_ad", null)
        }
    }
}
