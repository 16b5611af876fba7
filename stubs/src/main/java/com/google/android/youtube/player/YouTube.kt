// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar), which no registry here
// serves: a player view that initialises on the main thread and shows, in a TextView, the id of the
// video it was asked to play. Nothing is streamed. Only what the app calls.
package com.google.android.youtube.player

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** The activity a YouTubePlayerView lives in; the stand-in adds nothing to Activity. */
open class YouTubeBaseActivity : Activity()

enum class YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID
}

interface YouTubePlayer {

    /** Plays the video with this id; throws IllegalStateException once the player is released. */
    fun loadVideo(videoId: String)

    fun release()

    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider, player: YouTubePlayer, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider, result: YouTubeInitializationResult)
    }
}

/** Inflatable from layouts; its only child is the TextView that shows the playing video's id. */
class YouTubePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), YouTubePlayer.Provider {

    private val screen = TextView(context).apply { gravity = Gravity.CENTER }
    private var player: Player? = null

    init {
        addView(screen, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Answers on the main thread: success (never restored) with this view's player, or failure for a blank key. */
    fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        Handler(Looper.getMainLooper()).post {
            if (developerKey.isBlank()) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID)
            } else {
                val current = player?.takeUnless { it.released } ?: Player().also { player = it }
                listener.onInitializationSuccess(this, current, false)
            }
        }
    }

    private inner class Player : YouTubePlayer {
        var released = false

        override fun loadVideo(videoId: String) {
            check(!released) { "This YouTubePlayer has been released" }
            screen.text = videoId
        }

        override fun release() {
            released = true
            screen.text = ""
        }
    }
}
