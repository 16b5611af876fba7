/*
 * Builds the navigation requests the math menu uses, one per destination, each carrying a level as
 * an Int argument. The private constructor and private nested classes leave the companion
 * factories as the only way in, and callers see only NavDirections.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.math

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class MathHomeFragmentDirections private constructor() {
  /**
   * Being a data class, two requests with the same level compare equal.
   */
  private data class ActionMathToOperations(
    val level: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_math_to_operations

    /**
     * A new Bundle is built on every read, with the level stored under the key "level".
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("level", this.level)
      return result
    }
  }

  private data class ActionMathToPrimerNumbers(
    val level: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_math_to_primerNumbers

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("level", this.level)
      return result
    }
  }

  private data class ActionMathToLowToHigh(
    val level: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_math_to_lowToHigh

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putInt("level", this.level)
      return result
    }
  }

  companion object {
    fun actionMathToOperations(level: Int): NavDirections =
        ActionMathToOperations(level)

    fun actionMathToPrimerNumbers(level: Int): NavDirections =
        ActionMathToPrimerNumbers(level)

    fun actionMathToLowToHigh(level: Int): NavDirections = ActionMathToLowToHigh(level)
  }
}
