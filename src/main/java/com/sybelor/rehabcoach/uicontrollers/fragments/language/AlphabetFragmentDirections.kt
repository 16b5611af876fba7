/*
 * Builds the navigation action from the alphabet exercise to its help dialog. The action carries
 * the message string resource id in its arguments Bundle, and callers see only the returned
 * NavDirections.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.language

import android.os.Bundle

import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R

class AlphabetFragmentDirections private constructor() {
  private data class AlphabetToHelpDialog(
    public val messageStringResourceId: Int
  ) : NavDirections {
    override val actionId: Int = R.id.alphabet_to_helpDialog

    override val arguments: Bundle
      get() {
        // A new Bundle is created from the stored id on every read of arguments.
        val result = Bundle()
        result.putInt("messageStringResourceId", this.messageStringResourceId)
        return result
      }
  }

  companion object {
    fun alphabetToHelpDialog(messageStringResourceId: Int): NavDirections =
        AlphabetToHelpDialog(messageStringResourceId)
  }
}
