/*
 * Base class for exercise screens that gives subclasses card animations, short sound effects,
 * feedback toasts and a help menu entry, and logs each lifecycle step through CrashHandler.
 * Animations are loaded once in onAttach, while the SoundPool is rebuilt and its five samples
 * reloaded in every onResume and released in onPause, so the play helpers only sound between those
 * two calls. Every play helper goes through playTone, which matches the device's music volume and
 * stays silent until a load has completed.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections

import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.helpers.extensions.navigateSafe
import com.sybelor.rehabcoach.views.GlideToast

import java.util.Random

abstract class ExerciseFragment : Fragment() {

    protected lateinit var mContext: Context
    /**
     * Bound to the main looper so subclasses can post delayed UI work; onPause drops everything
     * still queued on it.
     */
    protected var mHandler: Handler = Handler(Looper.getMainLooper())

    // Animations
    protected var shrinkCardAnimation: Animation? = null
    protected var growCardAnimation: Animation? = null
    protected var flipCardAppearAnimation: Animation? = null
    protected var flipCardDisappearAnimation: Animation? = null

    // Sound System
    private var correctTone: Int = 0
    /**
     * Sample IDs returned by SoundPool.load in onResume; they stay 0 before the first resume and
     * get fresh values on each later one.
     */
    private var correctHint: Int = 0
    private var highPop: Int = 0
    private var midPop: Int = 0
    private var lowPop: Int = 0

    private lateinit var soundPool: SoundPool
    /**
     * Set by the pool's load-complete callback and cleared in onPause; playTone checks it first,
     * so no sound is requested before onResume has built a pool or after it is released.
     */
    private var soundLoaded = false

    /**
     * Destination the help menu item opens; each concrete exercise supplies its own.
     */
    abstract var helpDialogAction: NavDirections

    /**
     * this::class resolves to the runtime subclass, so logged events carry the concrete exercise's
     * name rather than ExerciseFragment.
     */
    override fun onAttach(context: Context) {
        // Log fragment name and action
        CrashHandler.logEvent(this::class.java.simpleName, "onAttach")
        super.onAttach(context)

        // Save context
        this.mContext = context

        // Load Card Movement Animations
        this.shrinkCardAnimation = AnimationUtils.loadAnimation(context, R.anim.card_disappear)
        this.growCardAnimation = AnimationUtils.loadAnimation(context, R.anim.card_appear)
        this.flipCardAppearAnimation = AnimationUtils.loadAnimation(context, R.anim.card_flip_appear)
        this.flipCardDisappearAnimation = AnimationUtils.loadAnimation(context, R.anim.card_flip_disappear)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Log fragment name and action
        CrashHandler.logEvent(this::class.java.simpleName, "onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Log fragment name and action
        CrashHandler.logEvent(this::class.java.simpleName, "onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Log fragment name and action
        CrashHandler.logEvent(this::class.java.simpleName, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        // Log fragment name and action
        CrashHandler.logEvent(this::class.java.simpleName, "onResume")
        super.onResume()

        // Sound System
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setUsage(AudioAttributes.USAGE_GAME)
            .build()

        // A new pool is needed on each resume because onPause releases the old one; at most two
        // sounds play at once.
        soundPool = SoundPool.Builder()
            .setMaxStreams(2)
            .setAudioAttributes(audioAttributes)
            .build()

        // The flag goes true on the first completion callback, whichever of the five samples it
        // reports.
        soundPool.setOnLoadCompleteListener { _, _, _ ->
            this.soundLoaded = true
        }

        correctTone = soundPool.load(mContext, R.raw.correct_tone, 1)
        correctHint = soundPool.load(mContext, R.raw.correct_hint, 1)
        highPop = soundPool.load(mContext, R.raw.pop_high, 1)
        midPop = soundPool.load(mContext, R.raw.pop_mid, 1)
        lowPop = soundPool.load(mContext, R.raw.pop_low, 1)
    }

    override fun onStart() {
        // Log fragment name and action
        CrashHandler.logEvent(this::class.java.simpleName, "onStart")
        super.onStart()
    }

    protected fun playCorrectTone() {
        playTone(correctTone)
    }

    protected fun playHintTone() {
        playTone(correctHint)
    }

    protected fun playHighPop() {
        playTone(highPop)
    }

    protected fun playMidPop() {
        playTone(midPop)
    }

    protected fun playLowPop() {
        playTone(lowPop)
    }

    protected fun playRandomPop() {
        // nextInt(3) yields 0, 1 or 2, so each pop has an equal chance and every case is covered.
        when(Random().nextInt(3)){
            0 -> playLowPop()
            1 -> playMidPop()
            2 -> playHighPop()
        }
    }

    /**
     * Volume is the music stream's share of its maximum, e.g. current 6 of maximum 15 gives 0.4 on
     * both channels; without an AudioManager it falls back to 0.5, and exceptions are printed
     * rather than thrown.
     */
    private fun playTone(soundId: Int) {
        try {
            val audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            val curVolume: Float? = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toFloat()
            val maxVolume: Float? = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)?.toFloat()
            val volume: Float? = curVolume?.div(maxVolume ?: 1f)

            if (soundLoaded) {
                // After the volumes come priority 1, loop 0 (play once) and rate 1f (normal
                // speed).
                soundPool.play(soundId, volume ?: 0.5f, volume ?: 0.5f, 1, 0, 1f)
            }
        }
        catch(e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, so both
     * toast helpers must run while attached.
     */
    protected fun showCorrectGlideToast(){
        playCorrectTone()
        GlideToast.MakeToast(requireActivity(), getString(R.string.math_right_toast_message), GlideToast.LENGTHLONG, GlideToast.SUCCESSTOAST, GlideToast.CENTER, R.drawable.ic_check, getString(R.string.correct_glide_toast_string_color)).show()
    }

    protected fun showIncorrectToast(){
        Toast.makeText(requireActivity(), getString(R.string.incorrect_toast_message), Toast.LENGTH_SHORT).show()
    }

    override fun onPause() {
        // Log fragment name and action
        CrashHandler.logEvent(this::class.java.simpleName, "onPause")
        // Passing null below matches every pending callback and message on mHandler.
        super.onPause()

        // Cancel all queued runs
        mHandler.removeCallbacksAndMessages(null)

        // soundLoaded is reset after release so playTone stays silent until the next onResume
        // loads a new pool.
        try {
            soundPool.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        soundLoaded = false
    }

    override fun onStop() {
        // Log fragment name and action
        CrashHandler.logEvent(this::class.java.simpleName, "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        // Log fragment name and action
        CrashHandler.logEvent(this::class.java.simpleName, "onDestroy")
        super.onDestroy()
    }

    // Menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item falls through to super, whose result is returned, including after the help
        // navigation.
        when (item.itemId) {
            R.id.help -> {
                CrashHandler.logEvent(this::class.java.simpleName, "show_help_dialog")
                navigateSafe(helpDialogAction)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.help_menu, menu)
    }
}
