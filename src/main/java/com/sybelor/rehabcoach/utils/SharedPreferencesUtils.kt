/*
 * Keeps one flag per exercise in the default shared preferences, keyed by the exercise name, that
 * says whether that exercise's dialog should still be shown.
 */
package com.sybelor.rehabcoach.utils

import android.content.Context

import androidx.preference.PreferenceManager

object SharedPreferencesUtils {
    fun shouldDisplayDialogForExercise(context: Context?, exerciseName: String?): Boolean {
        val shouldDisplay = context?.let {
            // A missing key reads as true, so the dialog shows until disableDialogForExercise
            // writes false.
            PreferenceManager.getDefaultSharedPreferences(it).getBoolean(exerciseName, true)
        }
        // A null context gives null here, which counts as false.
        return shouldDisplay != null && shouldDisplay
    }

    fun disableDialogForExercise(context: Context?, exerciseName: String?) {
        val prefs = context?.let { PreferenceManager.getDefaultSharedPreferences(it) }
        val editor = prefs?.edit()
        editor?.putBoolean(exerciseName, false)
        editor?.apply()
    }

    fun shouldDisplayNewExercise(context: Context?, exerciseName: String?): Boolean {
        return true
    }

    fun shouldDisplayNewExerciseInSection(context: Context?): Boolean {
        return true
    }
}
