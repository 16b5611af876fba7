package com.sybelor.rehabcoach.utils

import java.util.Collections

object StringUtils {
    /**
     * Returns a random permutation of the same characters, so two calls usually differ. Empty
     * input gives an empty string.
     */
    fun shuffleString(input: String): String {
        //Turn the string into a list of characters
        val characters: MutableList<Char> = ArrayList()
        for (char in input.toCharArray()) {
            characters.add(char)
        }

        //call shuffle method on the collections class
        Collections.shuffle(characters)

        //Build the string after shuffling the characters
        var output = ""
        for (char in characters) {
            output += char
        }
        return output
    }
}
