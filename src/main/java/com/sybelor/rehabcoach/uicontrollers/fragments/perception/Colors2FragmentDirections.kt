/*
 * Builds the navigation action to the help dialog. It carries a string resource id for the
 * instructions and an optional preference key in a Bundle.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.os.Bundle

import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R

/**
 * The private constructor leaves the companion factory as the only way to get an action.
 */
class Colors2FragmentDirections private constructor() {
  private data class Colors2ToHelpDialog(
    val messageStringResourceId: Int,
    val preferenceKey: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.colors2_to_helpDialog

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Each read of arguments builds a new Bundle with both keys; a null preferenceKey is still
        // put, as a null string.
        result.putInt("messageStringResourceId", this.messageStringResourceId)
        result.putString("preferenceKey", this.preferenceKey)
        return result
      }
  }

  companion object {
    fun colors2ToHelpDialog(messageStringResourceId: Int, preferenceKey: String? = null):
        NavDirections = Colors2ToHelpDialog(messageStringResourceId,
        preferenceKey)
  }
}
