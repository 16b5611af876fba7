/*
 * Names of the Firestore collections, documents and fields used by the data layer, kept in one
 * place so reads and writes agree.
 */
package com.sybelor.rehabcoach.data.constants

const val COLLECTION_VIDEOS = "videos_collection"
const val COLLECTION_CONTACT_US = "contact_us"
const val COLLECTION_TOOLS = "tools"
const val FIELD_NEW = "new"
const val FIELD_VIDEOS = "videos"
const val DOCUMENT_PREFERENCES = "preferences"
const val FIELD_DATE = "date"
const val FIELD_MESSAGE = "message"
const val FIELD_EMAIL = "email"
