/*
 * Loads the video list for a language through the application's use cases and exposes the list, a
 * progress flag and a message resource as LiveData. Whatever the outcome, progress ends false and
 * contentState receives a list, which is empty on error.
 */
package com.sybelor.rehabcoach.viewmodels

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.sybelor.domain.entities.Video
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.application.ApplicationRehabCoach
import com.sybelor.rehabcoach.crashlytics.CrashHandler

import java.net.ConnectException

class VideosViewModel: BaseViewModel() {
    var contentState = SingleLiveEvent<ArrayList<Video>>()
    var progressState = MutableLiveData<Boolean>()
    var messageState = SingleLiveEvent<Int>()

    fun getVideoList(application: Application, language: String) {

        progressState.value = true
        val disposable = ApplicationRehabCoach.getUseCases().getVideos(application, language)
            .subscribe({
                messageState.value = R.string.message_sent
                progressState.value = false
                contentState.value = it
            },{
                // A lost connection only shows the no-connection text. Any other error is also
                // logged to CrashHandler as a new Exception that carries just the message, and
                // then shows the load-error text.
                val errorMessage =
                    if(it is ConnectException)
                        R.string.no_internet_connection
                    else {
                        CrashHandler.logException(Exception(it.message))
                        R.string.error_loading_videos
                    }
                messageState.value = errorMessage
                progressState.value = false
                contentState.value = ArrayList()
            })
        addDisposable(disposable)
    }
}
