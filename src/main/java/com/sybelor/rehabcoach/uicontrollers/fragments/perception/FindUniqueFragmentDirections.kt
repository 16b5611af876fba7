/*
 * Builds the navigation action from the find-unique screen to the help dialog. The action carries
 * the message string resource id and an optional preference key in its argument Bundle.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class FindUniqueFragmentDirections private constructor() {
  companion object {
    fun findUniqueToHelpDialog(messageStringResourceId: Int, preferenceKey: String? = null):
        NavDirections = FindUniqueToHelpDialog(messageStringResourceId, preferenceKey)
  }

  private data class FindUniqueToHelpDialog(
    val messageStringResourceId: Int,
    val preferenceKey: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.findUnique_to_helpDialog

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("messageStringResourceId", this.messageStringResourceId)
        // A null preferenceKey is still written to the bundle as a null string value.
        result.putString("preferenceKey", this.preferenceKey)
        return result
      }
  }
}
