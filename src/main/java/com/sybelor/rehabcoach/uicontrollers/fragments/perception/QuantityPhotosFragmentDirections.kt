/*
 * Builds the navigation action from the photo-quantities screen to the help dialog and packs its
 * arguments into a Bundle.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class QuantityPhotosFragmentDirections private constructor() {
    /**
     * Private, so instances come only from the companion factory.
     */
    private data class PhotoQuantitiesToHelpDialog(val messageStringResourceId: Int, val preferenceKey: String? = null) :
            NavDirections {
        override val actionId = R.id.photoQuantities_to_helpDialog

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("messageStringResourceId", this.messageStringResourceId)
                result.putString("preferenceKey", this.preferenceKey)
                return result
            }
    }

    companion object {
        fun photoQuantitiesToHelpDialog(messageStringResourceId: Int, preferenceKey: String? = null):
                NavDirections = PhotoQuantitiesToHelpDialog(messageStringResourceId, preferenceKey)
    }
}
