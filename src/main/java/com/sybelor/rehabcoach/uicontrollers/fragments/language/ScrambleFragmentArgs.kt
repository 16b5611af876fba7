/*
 * Converts the scramble screen's one integer argument between this typed class, a Bundle and a
 * SavedStateHandle, always under the key "level". Both factory functions throw
 * IllegalArgumentException when the key is absent, because the argument has no default.
 * fromSavedStateHandle also rejects a null stored under the key.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.language

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class ScrambleFragmentArgs(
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
    fun fromBundle(bundle: Bundle): ScrambleFragmentArgs {
      // Sets the class loader on the bundle before any value is read from it.
      bundle.setClassLoader(ScrambleFragmentArgs::class.java.classLoader)
      val __level : Int
      if (bundle.containsKey("level")) {
        // The key is checked first, so getInt's zero fallback is never mistaken for a real level
        // of 0.
        __level = bundle.getInt("level")
      } else {
        throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
      }
      return ScrambleFragmentArgs(__level)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ScrambleFragmentArgs {
      // The type is nullable because a SavedStateHandle can hold null under a present key. The
      // next check turns that case into an exception.
      val __level : Int?
      if (savedStateHandle.contains("level")) {
        __level = savedStateHandle["level"]
        if (__level == null) {
          throw IllegalArgumentException("Argument \"level\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
      }
      return ScrambleFragmentArgs(__level)
    }
  }
}
