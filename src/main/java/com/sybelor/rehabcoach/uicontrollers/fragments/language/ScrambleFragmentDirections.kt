/*
 * Gives the scramble screen one navigation action, which opens its help dialog. The action passes
 * the message's string resource id as its only argument.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.language

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class ScrambleFragmentDirections private constructor() {
  private data class LanguageToHelpDialog(val messageStringResourceId: Int) : NavDirections {
    override val actionId: Int = R.id.language_to_helpDialog

    /**
     * The Bundle is rebuilt on each read under the key "messageStringResourceId", holding the id
     * given to languageToHelpDialog.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("messageStringResourceId", this.messageStringResourceId)
        return result
      }
  }

  companion object {
    fun languageToHelpDialog(messageStringResourceId: Int): NavDirections =
        LanguageToHelpDialog(messageStringResourceId)
  }
}
