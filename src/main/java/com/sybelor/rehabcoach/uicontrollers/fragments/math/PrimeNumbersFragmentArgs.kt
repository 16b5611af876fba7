/*
 * Holds the level argument for the prime number quiz and converts it to and from a Bundle or a
 * SavedStateHandle under the key "level". The fragment's navArgs() delegate builds it through
 * fromBundle.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.math

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PrimeNumbersFragmentArgs(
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
    fun fromBundle(bundle: Bundle): PrimeNumbersFragmentArgs {
      bundle.classLoader = PrimeNumbersFragmentArgs::class.java.classLoader
      val __level : Int
      // A missing level throws instead of falling back to a default, because no default value is
      // declared.
      if (bundle.containsKey("level")) {
        __level = bundle.getInt("level")
      } else {
        throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
      }
      return PrimeNumbersFragmentArgs(__level)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PrimeNumbersFragmentArgs {
      val __level : Int?
      if (savedStateHandle.contains("level")) {
        // The key can be present with a null value, which is rejected because level is a non-null
        // Int.
        __level = savedStateHandle["level"]
        if (__level == null) {
          throw IllegalArgumentException("Argument \"level\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"level\" is missing and does not have an android:defaultValue")
      }
      return PrimeNumbersFragmentArgs(__level)
    }
  }
}
