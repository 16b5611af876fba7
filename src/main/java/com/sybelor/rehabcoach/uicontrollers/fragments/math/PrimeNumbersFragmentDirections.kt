/*
 * Builds the navigation action from the prime number quiz to its help dialog. The private
 * constructor leaves the companion factory as the only way to create it.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.math

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class PrimeNumbersFragmentDirections private constructor() {
  private data class PrimeNumbersToHelpDialog(
    val messageStringResourceId: Int,
    val preferenceKey: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.primeNumbers_to_helpDialog

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The arguments bundle is rebuilt on each read, and preferenceKey is stored even when it
        // is null.
        result.putInt("messageStringResourceId", this.messageStringResourceId)
        result.putString("preferenceKey", this.preferenceKey)
        return result
      }
  }

  companion object {
    fun primeNumbersToHelpDialog(messageStringResourceId: Int, preferenceKey: String? =
        null): NavDirections = PrimeNumbersToHelpDialog(messageStringResourceId, preferenceKey)
  }
}
