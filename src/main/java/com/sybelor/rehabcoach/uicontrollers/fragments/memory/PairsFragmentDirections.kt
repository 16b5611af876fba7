/*
 * Builds the navigation action from the pairs screen to the help dialog. A private data class
 * holds the action id and packs the message resource id and the optional preference key into a
 * Bundle. Because the outer constructor is private, the companion factory is the only way to get
 * one.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.memory

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class PairsFragmentDirections private constructor() {
  private data class SequenceToHelpDialog(
    val messageStringResourceId: Int,
    val preferenceKey: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.sequence_to_helpDialog

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("messageStringResourceId", this.messageStringResourceId)
        // A null preference key is still written, as a null string entry.
        result.putString("preferenceKey", this.preferenceKey)
        return result
      }
  }

  companion object {
    fun sequenceToHelpDialog(messageStringResourceId: Int, preferenceKey: String? = null):
        NavDirections = SequenceToHelpDialog(messageStringResourceId, preferenceKey)
  }
}
