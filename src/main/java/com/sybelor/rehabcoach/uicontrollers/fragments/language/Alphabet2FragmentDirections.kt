/*
 * Builds the navigation action from the second alphabet exercise to its help dialog, carrying a
 * message string resource id. The private constructor and private data class leave the companion
 * factory as the only way to create it.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.language

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class Alphabet2FragmentDirections private constructor() {
  private data class Alphabet2ToHelpDialog(
    val messageStringResourceId: Int
  ) : NavDirections {
    override val actionId: Int = R.id.alphabet2_to_helpDialog

    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putInt("messageStringResourceId", this.messageStringResourceId)
            return result
        }
  }

  companion object {
    fun alphabet2ToHelpDialog(messageStringResourceId: Int): NavDirections =
        Alphabet2ToHelpDialog(messageStringResourceId)
  }
}
