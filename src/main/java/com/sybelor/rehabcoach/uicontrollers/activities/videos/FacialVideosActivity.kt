/*
 * Lists videos stored in Firestore under the app's language setting, plays the tapped one in an
 * embedded YouTube player, and shows a banner ad. Startup runs from onCreate: layout and insets,
 * player initialisation, then the permission check that leads to getVideosForLanguage, whose
 * result fills AdapterVideos. The adapter reports taps through onVideoClicked, which feeds the
 * player. mYouTubePlayer is the shared state between these steps: it stays null until
 * initialisation succeeds, so a tap before then starts initialisation carrying the tapped video
 * code.
 */
package com.sybelor.rehabcoach.uicontrollers.activities.videos

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.updatePaddingRelative
import androidx.recyclerview.widget.RecyclerView

import com.sybelor.domain.entities.Video
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.adapters.AdapterVideos
import com.sybelor.rehabcoach.constants.VIDEOS_COLLECTION
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.domain.entities.FirestoreVideoObject
import com.sybelor.rehabcoach.helpers.extensions.doOnApplyWindowInsets
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.Task
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore

import java.util.Locale

/**
 * Acts as the back button's click listener and as the adapter's VideoClickHandler.
 */
class FacialVideosActivity : YouTubeBaseActivity(), View.OnClickListener, AdapterVideos.VideoClickHandler {

    /**
     * Set only by a successful fresh initialisation and released in onDestroy.
     */
    private var mYouTubePlayer: YouTubePlayer? = null
    /**
     * Set only in onAdLoaded; once true, initAds returns early, so later onResume calls request no
     * further ads.
     */
    private var facialVideosActivityAdLoaded = false
    /**
     * Limits recovery after an IllegalStateException to one re-initialisation; a successful
     * loadVideo clears it again.
     */
    private var triedAndFailed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facial_videos)

        // Lets content draw behind the status bar, so the helper frames below pad themselves by
        // the inset instead.
        rootView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        val layout = findViewById<FrameLayout>(R.id.activity_facial_videos_status_bar_helper)
        // Adds the top system-window inset to the padding the callback supplies, growing the frame
        // by the status bar's height.
        layout.doOnApplyWindowInsets { view, insets, padding ->
            view.updatePaddingRelative(
                    top = padding.top + insets.systemWindowInsetTop
            )
        }

        val layoutLandscape = findViewById<FrameLayout>(R.id.activity_facial_videos_status_bar_helper_landscape)
        // The safe call skips this when the loaded layout has no landscape helper view.
        layoutLandscape?.doOnApplyWindowInsets { view, insets, padding ->
            view.updatePaddingRelative(
                    top = padding.top + insets.systemWindowInsetTop
            )
        }

        // Prepares the player with no pending video; onResume tries again if it is still null.
        initializePlayer()

        // language specific
        val locale = Locale.getDefault().toString().substring(0, 2)
        if (locale == "pt")
            findViewById<TextView>(R.id.activity_facial_text_view_em_breve).visibility = View.VISIBLE
        else
            findViewById<TextView>(R.id.activity_facial_text_view_em_breve).visibility = View.GONE


        findViewById<ImageButton>(R.id.activity_facial_videos_image_button_back).setOnClickListener(this)

        // The video list is fetched only through this check, either at once or after the
        // permission result.
        checkInternetPermission()
    }

    private fun getVideosForLanguage() {

        findViewById<LinearLayout>(R.id.activity_facial_videos_layout_video_list_progress_bar).visibility = View.VISIBLE

        val db = FirebaseFirestore.getInstance()

        try {
            // The document id comes from a string resource, so each language reads its own
            // document in VIDEOS_COLLECTION.
            db.collection(VIDEOS_COLLECTION)
                    .document(getString(R.string.langauge_setting))
                    .get()
                    .addOnCompleteListener { task ->

                        // if task successful
                        if (isTaskSuccessful(task)) {

                            val videoObject = task.result?.toObject(FirestoreVideoObject::class.java)
                            // A document without videos yields an empty list, so the list is still
                            // shown, just with no rows.
                            val videosList = videoObject?.videos ?: arrayListOf()

                            populateAdapter(videosList)
                        } else {
                            // Runs when the fetch fails or the document does not exist.
                            runOnUiThread {
                                Toast.makeText(this, R.string.no_internet_message, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
        } catch (ex: Exception) {
            // Catches only exceptions thrown while building the request; asynchronous failures
            // arrive in the listener instead.
            CrashHandler.logException(ex)
            Toast.makeText(this, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show()
        }
    }

    // populates recyclerview with videos
    private fun populateAdapter(videoList: ArrayList<Video>) {
        // The activity itself receives the adapter's tap callbacks.
        val adapter = AdapterVideos(this, this, videoList)
        findViewById<RecyclerView>(R.id.activity_facial_videos_recycler_view).adapter = adapter
        findViewById<RecyclerView>(R.id.activity_facial_videos_recycler_view).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.activity_facial_videos_layout_video_list_progress_bar).visibility = View.GONE
    }

    /**
     * Short-circuiting reads the result only after success, then requires a non-null, existing
     * DocumentSnapshot.
     */
    private fun isTaskSuccessful(task: Task<*>) = task.isSuccessful && task.result != null && (task.result as DocumentSnapshot).exists()

    override fun onResume() {
        super.onResume()
        if (mYouTubePlayer == null) initializePlayer()
        // Runs on every resume; the loaded flag makes it a no-op once an ad has shown.
        initAds()
    }

    private fun initAds() {

        if (facialVideosActivityAdLoaded) return

        val adRequest = AdRequest.Builder().build()

        findViewById<AdView>(R.id.activity_facial_videos_ad_view)
                .apply {
                    adListener = object : AdListener() {

                        override fun onAdLoaded() {
                            facialVideosActivityAdLoaded = true
                            runOnUiThread {
                                findViewById<AdView>(R.id.activity_facial_videos_ad_view).visibility = View.VISIBLE
                            }
                        }

                        override fun onAdFailedToLoad(errorCode: Int) {
                            // The flag stays false, so the next onResume requests an ad again.
                            CrashHandler.logException(Exception("FacialVideosActivity onAdFailedToLoad with error code: $errorCode"))
                        }
                    }
                }.loadAd(adRequest)
    }

    private fun checkInternetPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            // The result arrives in onRequestPermissionsResult, which does not compare the request
            // code 101.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.INTERNET), 101)
        } else getVideosForLanguage()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result means the request was cancelled, and nothing happens. Denial asks again;
        // a grant fetches the videos, as checkInternetPermission does when already granted.
        if (grantResults.isNotEmpty())
            if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                checkInternetPermission()
            else
                getVideosForLanguage()
    }

    /**
     * mediaUri is the video to play once the player is ready; null only prepares the player.
     */
    private fun initializePlayer(mediaUri: String? = null) {
        findViewById<YouTubePlayerView>(R.id.activity_facial_videos_youtube_view).initialize("YOUR_YOUTUBE_API_KEY", object : YouTubePlayer.OnInitializedListener {

            override fun onInitializationSuccess(provider: YouTubePlayer.Provider, youTubePlayer: YouTubePlayer, wasRestored: Boolean) {
                // The player is kept, and any pending video loaded, only on a fresh initialisation.
                if (!wasRestored) {
                    mYouTubePlayer = youTubePlayer

                    if (mediaUri != null) loadUriIntoPlayer(mediaUri)
                }
            }

            override fun onInitializationFailure(provider: YouTubePlayer.Provider, youTubeInitializationResult: YouTubeInitializationResult) {
                // YouTube error
                triedAndFailed = false

            }
        })
    }

    private fun loadUriIntoPlayer(mediaUri: String) {
        try {
            // With a null player this call does nothing, and the flag is still cleared.
            mYouTubePlayer?.loadVideo(mediaUri)
            triedAndFailed = false
        } catch (ex: IllegalStateException) {
            // A second IllegalStateException in a row is ignored, so initialisation does not
            // repeat endlessly.
            if (!triedAndFailed) {
                triedAndFailed = true
                initializePlayer(mediaUri)
            }
        } catch (ex: Exception) {
            // Any other playback error only shows a short message.
            Toast.makeText(this, R.string.error_playing_video_message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onClick(view: View) {
        when (view.id) {

            // The back button is the only view registered with this listener.
            R.id.activity_facial_videos_image_button_back -> finish()
        }
    }

    override fun onVideoClicked(videoCode: String) {
        // A tap before the player is ready starts initialisation, which then plays that tap's video.
        if (mYouTubePlayer == null) initializePlayer(videoCode) else loadUriIntoPlayer(videoCode)
    }

    override fun onDestroy() {
        // Releases the player before the activity is torn down.
        mYouTubePlayer?.release()

        super.onDestroy()
    }

    private val rootView by lazy { findViewById<View>(android.R.id.content) }
}
