/*
 * Builds the navigation action from the inverted-alphabet exercise to its help dialog. The message
 * string resource id travels in a Bundle under the key "messageStringResourceId".
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.language

import android.os.Bundle

import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R

class InvertedAlphabetFragmentDirections private constructor() {
  private data class InvertedAlphabetToHelpDialog(
    public val messageStringResourceId: Int
  ) : NavDirections {
    override val actionId: Int = R.id.invertedAlphabet_to_helpDialog

    override val arguments: Bundle
      get() {
        // A new Bundle is created from the stored id each time arguments is read.
        val result = Bundle()
        result.putInt("messageStringResourceId", this.messageStringResourceId)
        return result
      }
  }

  companion object {
    fun invertedAlphabetToHelpDialog(messageStringResourceId: Int): NavDirections =
        InvertedAlphabetToHelpDialog(messageStringResourceId)
  }
}
