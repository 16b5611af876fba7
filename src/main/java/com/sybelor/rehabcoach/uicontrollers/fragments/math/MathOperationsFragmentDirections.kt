/*
 * Builds the NavDirections that open the help dialog from the math screen; the private constructor
 * leaves the companion factory as the only entry point.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.math

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class MathOperationsFragmentDirections private constructor() {
  private data class MathOperationsToHelpDialog(
    val messageStringResourceId: Int,
    val preferenceKey: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.mathOperations_to_helpDialog

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("messageStringResourceId", this.messageStringResourceId)
        // A null preferenceKey is still written, so the key is present in every arguments Bundle.
        result.putString("preferenceKey", this.preferenceKey)
        return result
      }
  }

  companion object {
    fun mathOperationsToHelpDialog(messageStringResourceId: Int, preferenceKey: String? = null):
        NavDirections = MathOperationsToHelpDialog(messageStringResourceId, preferenceKey)
  }
}
