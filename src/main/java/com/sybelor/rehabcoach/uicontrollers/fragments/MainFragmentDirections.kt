/*
 * Navigation actions out of the home screen, each a NavDirections wrapping one action ID from the
 * graph with no arguments.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R

/**
 * The private constructor blocks instances; callers use the companion functions, as in
 * MainFragmentDirections.actionMainToMath().
 */
class MainFragmentDirections private constructor() {
    companion object {
        fun actionMainToMath(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_main_to_math)
        }

        fun actionMainToLanguage(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_main_to_language)
        }

        fun actionMainToMemory(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_main_to_memory)
        }

        fun actionMainToPerception(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_main_to_perception)
        }

        /**
         * Credits and contact-us are built the same way, each pointing at its own action ID.
         */
        fun actionMainToCredits(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_main_to_credits)
        }

        fun actionMainToContactUs(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_main_to_contactUs)
        }

        fun actionMainToDraw(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_main_to_draw)
        }

        fun actionMainToVideos(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_main_to_videos)
        }
    }
}
