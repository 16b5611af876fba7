/*
 * Builds the direction that opens the help dialog from the order screen, bundling a message string
 * resource id with an optional preference key. The private data class can be created only through
 * the companion factory.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.memory

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class OrderFragmentDirections private constructor() {
    private data class OrderToHelpDialog(
        val messageStringResourceId: Int,
        val preferenceKey: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.order_to_helpDialog

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("messageStringResourceId", this.messageStringResourceId)
                // The key is written even when preferenceKey is the default null, so the Bundle
                // always contains "preferenceKey", possibly with a null value.
                result.putString("preferenceKey", this.preferenceKey)
                return result
            }
    }

    companion object {
        fun orderToHelpDialog(
            messageStringResourceId: Int,
            preferenceKey: String? = null
        ): NavDirections = OrderToHelpDialog(messageStringResourceId, preferenceKey)
    }
}
