/*
 * Carries the fragment's single required integer, level, between navigation and the fragment.
 * toBundle and toSavedStateHandle write it under the key "level", and fromBundle and
 * fromSavedStateHandle read that same key back, so each pair round-trips. The readers throw
 * IllegalArgumentException when the key is absent, and the SavedStateHandle reader also throws
 * when the stored value is null.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.math

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class LowToHighFragmentArgs(
    val level: Int
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("level", this.level)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("level", this.level)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LowToHighFragmentArgs {
            bundle.setClassLoader(LowToHighFragmentArgs::class.java.classLoader)
            val __level : Int
            if (bundle.containsKey("level")) {
                // getInt is reached only after containsKey succeeds, so a missing key fails
                // instead of silently reading Bundle's default of 0.
                __level = bundle.getInt("level")
            } else {
                throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
            }
            return LowToHighFragmentArgs(__level)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): LowToHighFragmentArgs {
            val __level : Int?
            if (savedStateHandle.contains("level")) {
                // The value is read as a nullable Int because a key can be present while holding
                // null.
                __level = savedStateHandle["level"]
                if (__level == null) {
                    throw IllegalArgumentException("Argument \"level\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
            }
            return LowToHighFragmentArgs(__level)
        }
    }
}
