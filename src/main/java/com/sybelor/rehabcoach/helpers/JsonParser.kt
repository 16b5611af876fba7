/*
 * Pulls data out of a JSON response string: a page count, and a list of headword texts filtered by
 * level. Parse failures are logged through CrashHandler rather than thrown. Callers then get a
 * fixed page count, or whatever words were gathered before the error.
 */
package com.sybelor.rehabcoach.helpers

import com.sybelor.rehabcoach.constants.AVAILABLE_PAGES
import com.sybelor.rehabcoach.constants.HEADWORD
import com.sybelor.rehabcoach.constants.RESULTS
import com.sybelor.rehabcoach.constants.TEXT
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import org.json.JSONArray
import org.json.JSONObject

object JsonParser {

    /**
     * Reads the number of available pages from the response JSON object,
     * falling back to 600 when it can't be parsed.
     */
    fun getNumberOfAvailablePages(string: String): Int {
        return try {
            val json = JSONObject(string)
            json.getInt(AVAILABLE_PAGES)
        } catch (e: Exception) {
            CrashHandler.logException(e)
            600
        }
    }

    /**
     * Level 1 keeps words of 3 to 7 characters and level 2 keeps words longer than 5, so a 6- or
     * 7-letter word fits both levels. Any other level yields an empty list. The result is sorted
     * shortest first, e.g. [planet, cat] becomes [cat, planet].
     */
    fun getWordsForLevel(string: String, level: Int): ArrayList<String> {
        val words = ArrayList<String>()
        try {
            val json = JSONObject(string)
            val matchesArray = json.getJSONArray(RESULTS)

            for (i in 0 until matchesArray.length()) {
                val match = matchesArray.getJSONObject(i)
                val head: JSONObject = getHeadWord(match)
                // An empty object from getHeadWord has no TEXT, so that match is skipped.
                if (head.has(TEXT)) {
                    val word = head.getString(TEXT)
                    when {
                        level == 1 && word.length in 3..7 -> words.add(word)
                        level == 2 && word.length > 5 -> words.add(word)
                        else -> {}
                    }
                }
            }
            if (words.size > 1) {
                words.sortBy { it.length }
            }

        } catch (e: Exception) {
            CrashHandler.logException(e)
        }
        return words
    }

    // "headword" may be a single object or an array of them
    private fun getHeadWord(word: JSONObject): JSONObject {
        return when (val head = word.get(HEADWORD)) {
            is JSONObject -> head
            is JSONArray -> head.getJSONObject(0)
            else -> JSONObject()
        }
    }
}
