/*
 * Wraps the single required Int argument "level" for the pattern screen and converts it to and
 * from a Bundle or a SavedStateHandle. Both readers throw IllegalArgumentException when the key is
 * absent, and the handle reader also rejects a stored null. For example, a Bundle holding level 4
 * yields PatternFragmentArgs(4), and toBundle turns it back into the same key.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.memory

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PatternFragmentArgs(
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
    fun fromBundle(bundle: Bundle): PatternFragmentArgs {
      bundle.setClassLoader(PatternFragmentArgs::class.java.classLoader)
      val __level : Int
      if (bundle.containsKey("level")) {
        __level = bundle.getInt("level")
      } else {
        throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
      }
      return PatternFragmentArgs(__level)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PatternFragmentArgs {
      val __level : Int?
      if (savedStateHandle.contains("level")) {
        // The key can be present with a null value, so the lookup is typed as nullable and checked
        // before the args object is built.
        __level = savedStateHandle["level"]
        if (__level == null) {
          throw IllegalArgumentException("Argument \"level\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
      }
      return PatternFragmentArgs(__level)
    }
  }
}
