/*
 * Builds the navigation action from this exercise to its help dialog. lowToHighToHelpDialog wraps
 * a message string resource id and an optional preference key in a NavDirections. Its actionId is
 * the lowToHigh_to_helpDialog action, and its arguments bundle carries both values under their own
 * names.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.math

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class LowToHighFragmentDirections private constructor() {
    private data class LowToHighToHelpDialog(
        val messageStringResourceId: Int,
        val preferenceKey: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.lowToHigh_to_helpDialog

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("messageStringResourceId", this.messageStringResourceId)
                // A null preferenceKey is still stored, so the key is present in the bundle with a
                // null value.
                result.putString("preferenceKey", this.preferenceKey)
                return result
            }
    }

    companion object {
        fun lowToHighToHelpDialog(
            messageStringResourceId: Int,
            preferenceKey: String? = null
        ): NavDirections = LowToHighToHelpDialog(messageStringResourceId,
                preferenceKey)
    }
}
