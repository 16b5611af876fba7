/*
 * Gives the vowels screen one navigation action, which opens its help dialog. The action carries
 * the message string resource id that VowelsFragment supplies.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.language

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class VowelsFragmentDirections private constructor() {
  private data class VowelsToHelpDialog(val messageStringResourceId: Int) : NavDirections {
    override val actionId: Int = R.id.vowels_to_helpDialog

    /**
     * The Bundle is rebuilt on each read, holding the id under the key "messageStringResourceId".
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("messageStringResourceId", this.messageStringResourceId)
        return result
      }
  }

  companion object {
    fun vowelsToHelpDialog(messageStringResourceId: Int): NavDirections =
        VowelsToHelpDialog(messageStringResourceId)
  }
}
