/*
 * Holds a video's display name and link as Gson and Firestore fill them; Firestore ignores unknown
 * fields and both values may be null.
 */
package com.sybelor.domain.entities

import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@IgnoreExtraProperties
data class Video (@SerializedName("name") val name: String? = null,
             @SerializedName("url") val url: String? = null) : Serializable
