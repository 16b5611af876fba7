/*
 * Builds the navigation action that opens the help dialog from the colors screen. A private
 * NavDirections carries a message string resource id and an optional preference key. Only the
 * companion factory can create it.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.os.Bundle

import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R

class ColorsFragmentDirections private constructor() {
  private data class ColorsToHelpDialog(
    public val messageStringResourceId: Int,
    public val preferenceKey: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.colors_to_helpDialog

    /**
     * Each read returns a new Bundle, and the preference key is stored even when it is null.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("messageStringResourceId", this.messageStringResourceId)
      result.putString("preferenceKey", this.preferenceKey)
      return result
    }
  }

  companion object {
    fun colorsToHelpDialog(messageStringResourceId: Int, preferenceKey: String? = null):
        NavDirections = ColorsToHelpDialog(messageStringResourceId, preferenceKey)
  }
}
