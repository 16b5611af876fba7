/*
 * Carries the order exercise's level and converts it between a Bundle, a SavedStateHandle and this
 * typed form. fromBundle and fromSavedStateHandle both require the "level" key and throw
 * IllegalArgumentException without it. toBundle and toSavedStateHandle write that same key back,
 * so converting an instance out and back in yields an equal one.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.memory

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class OrderFragmentArgs(
    val level: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("level", this.level)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("level", this.level)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OrderFragmentArgs {
            // Sets the class loader the Bundle uses to unparcel its contents before any key is
            // read.
            bundle.setClassLoader(OrderFragmentArgs::class.java.classLoader)
            val __level : Int
            // The key check is needed because getInt returns 0 for a missing key, which would
            // otherwise pass silently as level 0.
            if (bundle.containsKey("level")) {
                __level = bundle.getInt("level")
            } else {
                throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
            }
            return OrderFragmentArgs(__level)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): OrderFragmentArgs {
            // This is nullable because reading the handle can yield null. A key that is present
            // but holds null is rejected separately from a missing key.
            val __level : Int?
            if (savedStateHandle.contains("level")) {
                __level = savedStateHandle["level"]
                if (__level == null) {
                    throw IllegalArgumentException("Argument \"level\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
            }
            return OrderFragmentArgs(__level)
        }
    }
}
