/*
 * Shape of a per-language Firestore video document; unknown fields are ignored on mapping, and the
 * null default gives the no-argument constructor Firestore needs.
 */
package com.sybelor.rehabcoach.domain.entities

import com.sybelor.domain.entities.Video
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

@IgnoreExtraProperties
data class FirestoreVideoObject(

    @SerializedName("videos")
    val videos: ArrayList<Video>? = null

) : Serializable
