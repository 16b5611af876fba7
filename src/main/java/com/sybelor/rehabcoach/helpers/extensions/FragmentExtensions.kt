/*
 * Guards Fragment navigation: the action runs only when the controller's current destination,
 * fragment or dialog, names this fragment's runtime class. This skips a call from a fragment the
 * controller has already left.
 */
package com.sybelor.rehabcoach.helpers.extensions

import androidx.fragment.app.Fragment
import androidx.navigation.NavDestination
import androidx.navigation.NavDirections
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.FragmentNavigator
import com.sybelor.rehabcoach.crashlytics.CrashHandler

fun Fragment.navigateSafe(directions: NavDirections) {
    val navHostController = findNavController()
    val currentDestination: NavDestination? = navHostController.currentDestination
    when {
        currentDestination is FragmentNavigator.Destination -> {
            val currentDestClass = currentDestination.className
            // A name mismatch drops the call silently, with nothing logged.
            if (this::class.java.name == currentDestClass) {
                navHostController.navigate(directions)
            }
        }
        currentDestination is DialogFragmentNavigator.Destination -> {
            val currentDestClass = currentDestination.className
            if (this::class.java.name == currentDestClass) {
                navHostController.navigate(directions)
            }
        }
        else -> {
            // Any other destination type, or no current destination, is logged as a
            // ClassCastException and navigated anyway.
            CrashHandler.logException(ClassCastException("Unknown class: ${navHostController.currentDestination?.javaClass?.name}"))
            //Navigate even though the destination type is unknown
            navHostController.navigate(directions)
        }

    }
}
