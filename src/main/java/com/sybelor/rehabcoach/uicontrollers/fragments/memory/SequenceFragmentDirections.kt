/*
 * Builds the navigation action from the sequence screen to its help dialog, carrying a message
 * resource id and an optional preference key as the action's arguments.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.memory

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class SequenceFragmentDirections private constructor() {
  private data class SequenceToHelpDialog(
    val messageStringResourceId: Int,
    val preferenceKey: String?
  ) : NavDirections {
    override val actionId: Int = R.id.sequence_to_helpDialog

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("messageStringResourceId", this.messageStringResourceId)
        // When preferenceKey is left at its null default, the key is still written to the Bundle,
        // holding null.
        result.putString("preferenceKey", this.preferenceKey)
        return result
      }
  }

  companion object {
    fun sequenceToHelpDialog(messageStringResourceId: Int, preferenceKey: String? = null):
        NavDirections = SequenceToHelpDialog(messageStringResourceId, preferenceKey)
  }
}
