/*
 * Collection and field names under which video data is looked up in the database.
 */
package com.sybelor.rehabcoach.constants

const val VIDEOS_COLLECTION = "videos_collection"
const val FIELD_VIDEOS = "videos"
