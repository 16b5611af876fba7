/*
 * Holds the two arguments of a help dialog and converts them to and from a Bundle or a
 * SavedStateHandle under the same two string keys. messageStringResourceId is required and
 * preferenceKey is optional, defaulting to null. Both from-methods throw IllegalArgumentException
 * when the message id is absent, while an absent preference key simply becomes null.
 */
package com.sybelor.rehabcoach.uicontrollers.dialogs

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class HelpDialogArgs(
  val messageStringResourceId: Int,
  val preferenceKey: String? = null,
) : NavArgs {
  fun toBundle(): Bundle {
    return Bundle().apply {
      putInt("messageStringResourceId", this@HelpDialogArgs.messageStringResourceId)
      // A null preferenceKey is still stored under its key, so fromBundle finds the key and reads
      // back null, which matches the missing-key result.
      putString("preferenceKey", this@HelpDialogArgs.preferenceKey)
    }
  }

  fun toSavedStateHandle(): SavedStateHandle {
    return SavedStateHandle().apply {
      set("messageStringResourceId", this@HelpDialogArgs.messageStringResourceId)
      set("preferenceKey", this@HelpDialogArgs.preferenceKey)
    }
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): HelpDialogArgs {
      // Sets this class's loader on the bundle before any value is read from it.
      bundle.setClassLoader(HelpDialogArgs::class.java.classLoader)
      val __messageStringResourceId : Int
      // The key check matters because getInt returns 0 for a missing key, which would hide the
      // missing argument.
      if (bundle.containsKey("messageStringResourceId")) {
        __messageStringResourceId = bundle.getInt("messageStringResourceId")
      } else {
        throw IllegalArgumentException("Required argument \"messageStringResourceId\" is missing and does not have an android:defaultValue")
      }
      val __preferenceKey : String?
      if (bundle.containsKey("preferenceKey")) {
        // A key that is present but holds null is accepted as null.
        __preferenceKey = bundle.getString("preferenceKey")
      } else {
        __preferenceKey = null
      }
      return HelpDialogArgs(__messageStringResourceId, __preferenceKey)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): HelpDialogArgs {
      val __messageStringResourceId : Int?
      if (savedStateHandle.contains("messageStringResourceId")) {
        __messageStringResourceId = savedStateHandle["messageStringResourceId"]
        // A SavedStateHandle can hold an explicit null under the key, so contains alone does not
        // guarantee a usable Int.
        if (__messageStringResourceId == null) {
          throw IllegalArgumentException("Argument \"messageStringResourceId\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"messageStringResourceId\" is missing and does not have an android:defaultValue")
      }
      val __preferenceKey : String?
      if (savedStateHandle.contains("preferenceKey")) {
        __preferenceKey = savedStateHandle["preferenceKey"]
      } else {
        __preferenceKey = null
      }
      return HelpDialogArgs(__messageStringResourceId, __preferenceKey)
    }
  }
}
