/*
 * Holds the required integer level navigation argument for the find-unique screen and converts it
 * to and from a Bundle or a SavedStateHandle under the key "level". Both factory methods throw
 * IllegalArgumentException when the key is absent, since no default exists.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class FindUniqueFragmentArgs(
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
    fun fromBundle(bundle: Bundle): FindUniqueFragmentArgs {
      // The class loader is set before the bundle is read.
      bundle.setClassLoader(FindUniqueFragmentArgs::class.java.classLoader)
      val __level : Int
      if (bundle.containsKey("level")) {
        __level = bundle.getInt("level")
      } else {
        throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
      }
      return FindUniqueFragmentArgs(__level)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        FindUniqueFragmentArgs {
      val __level : Int?
      if (savedStateHandle.contains("level")) {
        __level = savedStateHandle["level"]
        // A key that is present but maps to null is rejected as well, because level is a non-null
        // Int.
        if (__level == null) {
          throw IllegalArgumentException("Argument \"level\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
      }
      return FindUniqueFragmentArgs(__level)
    }
  }
}
