/*
 * Holds the fragment's single required Int argument, level, and converts it to and from a Bundle
 * or a SavedStateHandle under the key "level".
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.math

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class MathOperationsFragmentArgs(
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
    fun fromBundle(bundle: Bundle): MathOperationsFragmentArgs {
      bundle.setClassLoader(MathOperationsFragmentArgs::class.java.classLoader)
      val __level : Int
      // There is no default, so a Bundle without the key fails with IllegalArgumentException
      // instead of getInt silently returning 0.
      if (bundle.containsKey("level")) {
        __level = bundle.getInt("level")
      } else {
        throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
      }
      return MathOperationsFragmentArgs(__level)
    }

    @JvmStatic
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MathOperationsFragmentArgs {
      val __level : Int?
      if (savedStateHandle.contains("level")) {
        __level = savedStateHandle["level"]
        // A key that is present with a null value is rejected too, because level is a non-null
        // Int.
        if (__level == null) {
          throw IllegalArgumentException("Argument \"level\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
      }
      return MathOperationsFragmentArgs(__level)
    }
  }
}
