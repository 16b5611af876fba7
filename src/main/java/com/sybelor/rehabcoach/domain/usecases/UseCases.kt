/*
 * Pass-through layer between callers and the Repository: each method forwards its arguments
 * unchanged and returns the repository's Single, so success and error behaviour come entirely from
 * the implementation.
 */
package com.sybelor.rehabcoach.domain.usecases

import android.app.Application
import com.sybelor.domain.entities.Video
import com.sybelor.rehabcoach.domain.Repository
import io.reactivex.Single
import java.util.ArrayList

class UseCases(private val repository: Repository) {

    fun getVideos(application: Application, language: String): Single<ArrayList<Video>> = repository.getVideos(application, language)
    fun sendMessage(application: Application, message: String, email: String): Single<Boolean> = repository.sendMessage(application, message, email)
}
