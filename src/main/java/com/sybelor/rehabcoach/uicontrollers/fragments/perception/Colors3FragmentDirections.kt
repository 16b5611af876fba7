/*
 * Builds the navigation action that opens the help dialog from the colors3 screen. The companion
 * factory wraps a message string resource id and an optional preference key in a private
 * NavDirections, which exposes them as a Bundle.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.os.Bundle

import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R

class Colors3FragmentDirections private constructor() {
  private data class Colors3ToHelpDialog(
    public val messageStringResourceId: Int,
    public val preferenceKey: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.colors3_to_helpDialog

    /**
     * A new Bundle is built on each read, and a null preferenceKey is still written under its key.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("messageStringResourceId", this.messageStringResourceId)
      result.putString("preferenceKey", this.preferenceKey)
      return result
    }
  }

  companion object {
    fun colors3ToHelpDialog(messageStringResourceId: Int, preferenceKey: String? = null):
        NavDirections = Colors3ToHelpDialog(messageStringResourceId, preferenceKey)
  }
}
