/*
 * Builds the navigation action from the symbol-matching exercise to its help dialog. It packs the
 * message resource id and an optional preference key into the action's arguments Bundle. Callers
 * get it only through the companion factory, typed as NavDirections.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class MatchSymbol2FragmentDirections private constructor() {
  private data class MatchSymbol2ToHelpDialog(
    val messageStringResourceId: Int,
    val preferenceKey: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.matchSymbol2_to_helpDialog

    override val arguments: Bundle
      get() {
        // A new Bundle is built on each read; a null preferenceKey is stored as a null string.
        val result = Bundle()
        result.putInt("messageStringResourceId", this.messageStringResourceId)
        result.putString("preferenceKey", this.preferenceKey)
        return result
      }
  }

  companion object {
    fun matchSymbol2ToHelpDialog(messageStringResourceId: Int, preferenceKey: String? = null):
        NavDirections = MatchSymbol2ToHelpDialog(messageStringResourceId, preferenceKey)
  }
}
