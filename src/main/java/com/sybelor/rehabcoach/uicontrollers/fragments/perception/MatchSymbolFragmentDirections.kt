/*
 * Builds the navigation action from the match symbol screen to its help dialog, and packs the
 * message resource id and an optional preference key into the action's arguments.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.os.Bundle

import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R

class MatchSymbolFragmentDirections private constructor() {
  companion object {
    fun matchSymbolToHelpDialog(messageStringResourceId: Int, preferenceKey: String? = null):
        NavDirections = MatchSymbolToHelpDialog(messageStringResourceId, preferenceKey)

    private data class MatchSymbolToHelpDialog(
      val messageStringResourceId: Int,
      val preferenceKey: String?
    ) : NavDirections {
      override val actionId: Int = R.id.matchSymbol_to_helpDialog

      // A new Bundle is built on each read; a null preference key is stored as null under its key.
      override val arguments: Bundle
        get() {
          val result = Bundle()
          result.putInt("messageStringResourceId", this.messageStringResourceId)
          result.putString("preferenceKey", this.preferenceKey)
          return result
        }
    }
  }
}
