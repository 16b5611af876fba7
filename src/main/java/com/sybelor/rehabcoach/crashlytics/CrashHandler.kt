/*
 * Thin wrapper over Firebase Crashlytics that writes breadcrumb lines as "activity -> event" and
 * records non-fatal exceptions.
 */
package com.sybelor.rehabcoach.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashHandler {

    fun logEvent(activity: String, event: String) = FirebaseCrashlytics.getInstance().log("$activity -> $event")
    fun logException(exception: Exception) = FirebaseCrashlytics.getInstance().recordException(exception)
}
