/*
 * Builds the NavDirections objects that MemoryHomeFragment passes to navigation, each pairing an
 * action id with an argument Bundle. Sequence and pairs carry no arguments, so they use
 * ActionOnlyNavDirections. Order and pattern wrap a level Int in private data classes that can be
 * reached only through the companion factories.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.memory

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R

class MemoryHomeFragmentDirections private constructor() {
    /**
     * Being a data class, two directions with the same level compare equal.
     */
    private data class ActionMemoryToOrder(
        val level: Int
    ) : NavDirections {
        override val actionId: Int = R.id.action_memory_to_order

        /**
         * The getter builds a fresh Bundle on every read. It stores the level under "level", the
         * key that OrderFragmentArgs.fromBundle requires, so renaming the key on only one side
         * makes the order screen throw.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("level", this.level)
                return result
            }
    }

    private data class ActionMemoryToPattern(
        val level: Int
    ) : NavDirections {
        override val actionId: Int = R.id.action_memory_to_pattern

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("level", this.level)
                return result
            }
    }

    companion object {
        fun actionMemoryToSequence(): NavDirections =
            ActionOnlyNavDirections(R.id.action_memory_to_sequence)

        fun actionMemoryToPairs(): NavDirections =
            ActionOnlyNavDirections(R.id.action_memory_to_pairs)

        /**
         * Any Int is accepted here, and the home screen passes 1 or 2.
         */
        fun actionMemoryToOrder(level: Int): NavDirections = ActionMemoryToOrder(level)

        fun actionMemoryToPattern(level: Int): NavDirections = ActionMemoryToPattern(level)
    }
}
