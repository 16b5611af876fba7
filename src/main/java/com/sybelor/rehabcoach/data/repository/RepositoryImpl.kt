/*
 * Implements the repository against Firestore, wrapping each callback-based Firestore call in an
 * RxJava Single. Both operations first check connectivity through Network.isOnline and fail at
 * once with ConnectException when offline, before touching Firestore. Videos come from one
 * document per language, mapped into FirestoreVideoObject; contact messages are written as new
 * documents in their own collection.
 */
package com.sybelor.rehabcoach.data.repository

import android.app.Application
import com.sybelor.domain.entities.Video
import com.sybelor.rehabcoach.data.constants.COLLECTION_CONTACT_US
import com.sybelor.rehabcoach.data.constants.COLLECTION_VIDEOS
import com.sybelor.rehabcoach.data.constants.FIELD_DATE
import com.sybelor.rehabcoach.data.constants.FIELD_EMAIL
import com.sybelor.rehabcoach.data.constants.FIELD_MESSAGE
import com.sybelor.rehabcoach.data.utilities.Network
import com.sybelor.rehabcoach.domain.Repository
import com.sybelor.rehabcoach.domain.entities.FirestoreVideoObject
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Single
import java.net.ConnectException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class RepositoryImpl : Repository {

    private val database = FirebaseFirestore.getInstance()
    private val contactUsCollectionReference = database.collection(COLLECTION_CONTACT_US)
    private val videosCollectionReference = database.collection(COLLECTION_VIDEOS)

    /**
     * Emits the language document's video list; a missing document or failed read becomes an
     * error, while a document without a videos field yields an empty list.
     */
    override fun getVideos(application: Application, language: String): Single<ArrayList<Video>> = Single.create {
        when {
            Network.isOnline(application) -> {
                try {
                    videosCollectionReference.document(language).get().addOnCompleteListener { task ->
                        when {
                            isTaskSuccessful(task) -> {
                                val firestoreVideoObject = task.result?.toObject(
                                    FirestoreVideoObject::class.java
                                )
                                it.onSuccess(firestoreVideoObject?.videos ?: arrayListOf())
                            }
                            else -> it.onError(Exception("Task not successful"))
                        }
                    }

                } catch (exception: Exception) {
                    // Only catches exceptions thrown while starting the read; failures Firestore
                    // reports later arrive through the completion listener instead.
                    it.onError(exception)
                }
            }
            else -> it.onError(ConnectException())
        }
    }

    override fun sendMessage(application: Application, message: String, email: String): Single<Boolean> = Single.create {
        when {
            Network.isOnline(application) -> {

                when {
                    // Rejects empty text and text made only of digits, such as "12345", with
                    // IllegalArgumentException before any write; "12a" passes.
                    message.isEmpty() || message.matches("[0-9]+".toRegex()) -> {
                        it.onError(IllegalArgumentException())
                    }
                    else -> {

                        val messageFirestoreObject = hashMapOf(
                            FIELD_DATE to getDate(),
                            FIELD_MESSAGE to message,
                            FIELD_EMAIL to email
                        )
                        contactUsCollectionReference.document().set(messageFirestoreObject).addOnSuccessListener { _ ->
                            it.onSuccess(true)
                        }.addOnFailureListener { exception ->
                            it.onError(Exception(exception.message))
                        }
                    }
                }
            }

            else -> it.onError(ConnectException())
        }
    }

    // Successful only when the task finished and the requested document exists
    private fun isTaskSuccessful(task: Task<DocumentSnapshot>) = task.isSuccessful && task.result != null && task.result!!.exists()

    /**
     * Current device date, day first, with two-digit day and month and four-digit year; Locale.US
     * keeps the digits Western whatever the device locale.
     */
    private fun getDate(): String = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().time)
}
