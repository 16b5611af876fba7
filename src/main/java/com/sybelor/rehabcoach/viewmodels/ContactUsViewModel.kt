/*
 * Sends a contact message through the application's use cases and reports the outcome through
 * LiveData. sendMessage turns progress on and subscribes. On either outcome it posts one string
 * resource for the user, turns progress off and posts the result.
 */
package com.sybelor.rehabcoach.viewmodels

import androidx.lifecycle.MutableLiveData

import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.application.ApplicationRehabCoach

import java.net.ConnectException

class ContactUsViewModel: BaseViewModel() {
    var successState= SingleLiveEvent<Boolean>()
    var progressState = MutableLiveData<Boolean>()
    var messageState = SingleLiveEvent<Int>()

    fun sendMessage(message: String, email: String) {
        val application = ApplicationRehabCoach.get()
        val useCases = ApplicationRehabCoach.getUseCases()

        progressState.value = true
        val disposable = useCases.sendMessage(application, message, email)
            .subscribe({
                           messageState.value = R.string.message_sent
                progressState.value = false
                successState.value = true
            },{
                // An IllegalArgumentException maps to the empty-message text and a
                // ConnectException to the no-connection text. Any other error gets the generic
                // retry text.
                val errorMessage = when (it) {
                            is IllegalArgumentException -> R.string.message_cant_be_empty
                    is ConnectException -> R.string.no_internet_connection
                            else -> R.string.contact_us_error_try_again
                        }
                messageState.value = errorMessage
                progressState.value = false
                successState.value = false
            })
        addDisposable(disposable)
    }
}
