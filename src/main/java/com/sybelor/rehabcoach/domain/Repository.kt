/*
 * Data contract the use cases depend on; each operation returns a Single that either succeeds once
 * or errors.
 */
package com.sybelor.rehabcoach.domain

import android.app.Application
import com.sybelor.domain.entities.Video
import io.reactivex.Single
import java.util.ArrayList

interface Repository {
    fun getVideos(application: Application, language: String): Single<ArrayList<Video>>
    fun sendMessage(application: Application, message: String, email: String): Single<Boolean>
}
