/*
 * Builds a fixed palette of nine named colours, with labels taken from string resources, and lets
 * callers drop one entry by name. getColors makes a new list on each call, so removeByName can
 * change that list in place without touching later results.
 */
package com.sybelor.rehabcoach.utils

import android.content.Context

import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.domain.entities.Color

import kotlin.text.equals

object ColorUtils {
    fun getColors(context: Context): ArrayList<Color> {
        val red = Color(context.getString(R.string.red), "#FFFF2929")
        val orange = Color(context.getString(R.string.orange), "#FF983F")
        val black = Color(context.getString(R.string.black), "#2d2d2d")
        val yellow = Color(context.getString(R.string.yellow), "#fbff47")
        val green = Color(context.getString(R.string.green), "#00bf06")
        val grey = Color(context.getString(R.string.grey), "#FFA9A9A9")
        val brown = Color(context.getString(R.string.brown), "#FF6C5114")
        val purple = Color(context.getString(R.string.purple), "#FFBE00B3")
        val blue = Color(context.getString(R.string.blue), "#FF3A45DF")
        val colors: ArrayList<Color> = ArrayList()
        colors.add(red)
        colors.add(orange)
        colors.add(black)
        colors.add(yellow)
        colors.add(green)
        colors.add(grey)
        colors.add(brown)
        colors.add(purple)
        colors.add(blue)
        return colors
    }

    fun removeByName(name: String?, colorList: ArrayList<Color>): ArrayList<Color> {
        for (color in colorList) {
            // Matching ignores case, so a name of "RED" removes an entry named "Red".
            if (color.name.equals(name, true)) {
                colorList.remove(color)
                // Leaving the loop right after the removal stops the iterator from touching the
                // changed list, and only the first match is removed.
                break
            }
        }
        return colorList
    }
}
