/*
 * Provides the navigation actions that leave the perception menu, one factory per exercise screen.
 * Every action except one wraps only an action id with no arguments; the find unique action also
 * carries a level.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.perception

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R

class PerceptionHomeFragmentDirections private constructor() {
  companion object {
    /**
     * ActionOnlyNavDirections supplies an empty arguments Bundle.
     */
    fun actionPerceptionToMatchSymbol(): NavDirections =
        ActionOnlyNavDirections(R.id.action_perception_to_matchSymbol)

    fun actionPerceptionToMatchSymbol2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_perception_to_matchSymbol2)

    /**
     * The level is written into the arguments Bundle under the key "level".
     */
    fun actionPerceptionToFindUnique(level: Int): NavDirections = ActionPerceptionToFindUnique(level)

    fun actionPerceptionToPhotoQuantities(): NavDirections =
        ActionOnlyNavDirections(R.id.action_perception_to_photoQuantities)

    fun actionPerceptionToColors(): NavDirections =
        ActionOnlyNavDirections(R.id.action_perception_to_colors)

    fun actionPerceptionToColors2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_perception_to_colors2)

    fun actionPerceptionToColors3(): NavDirections =
        ActionOnlyNavDirections(R.id.action_perception_to_colors3)

    /**
     * Because this is a data class, two actions with the same level compare as equal.
     */
    private data class ActionPerceptionToFindUnique(
      val level: Int
    ) : NavDirections {
      override val actionId: Int = R.id.action_perception_to_findUnique

      override val arguments: Bundle
        get() {
          val result = Bundle()
          result.putInt("level", this.level)
          return result
        }
    }
  }
}
