/*
 * Builds a Toast, without showing it, whose view is a TextView with the text and, at its start,
 * the icon tinted in the given colour. The constants are duration, type and gravity values for
 * callers to pass in.
 */
package com.sybelor.rehabcoach.views

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

/**
 * A plain Toast that shows the text beside the icon, tinted with the colour string ("#RRGGBB").
 */
object GlideToast {
    const val LENGTHLONG = Toast.LENGTH_LONG
    const val SUCCESSTOAST = "success"
    const val CENTER = Gravity.CENTER

    @Suppress("DEPRECATION")
    fun MakeToast(activity: Activity, text: String, duration: Int, type: String, gravity: Int, iconResId: Int, color: String): Toast {
        // mutate() gives this drawable its own state, so the tint does not reach other users of
        // the same resource.
        val icon = ContextCompat.getDrawable(activity, iconResId)?.mutate()
        icon?.setTint(Color.parseColor(color))
        val textView = TextView(activity)
        textView.text = text
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        val toast = Toast.makeText(activity, text, duration)
        toast.setGravity(gravity, 0, 0)
        toast.view = textView
        return toast
    }
}
