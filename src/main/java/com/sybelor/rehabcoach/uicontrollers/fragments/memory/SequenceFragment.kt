package com.sybelor.rehabcoach.uicontrollers.fragments.memory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.constants.MEMORY_SEQUENCE
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.uicontrollers.dialogs.OnExerciseOpenDialog
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment
import com.sybelor.rehabcoach.utils.SharedPreferencesUtils
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean

/**
 * An [ExerciseFragment] subclass which manages the UI and data layers for the memory sequence exercise.
 * @see [View.OnClickListener]
 */
class SequenceFragment : ExerciseFragment(), View.OnClickListener {

    /**
     * Possible shapes to be used for this exercise.
     */
    private var shapePool: List<String> = listOf(
        "circulo",
        "triangulo",
        "cuadrado"
    )

    /**
     * Current iteration of shapes in this exercise which is used as the input from user.
     */
    private var guessPool: ArrayList<String> = ArrayList()

    /**
     * Current index position of [guessPool].
     */
    private var currentGuessIndex = 0

    /**
     * A boolean representing the state of the reset process for this fragment. Prevents another
     * reset from being scheduled while one is pending.
     */
    private val isResetting = AtomicBoolean(false)

    override var helpDialogAction: NavDirections = SequenceFragmentDirections.sequenceToHelpDialog(
        R.string.memory_instructions
    )

    /**
     * Overrides [Fragment#onCreateView] Tells the system that this fragment has a menu and then
     * inflates [R.layout.fragment_sequence].
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_sequence, container, false)
    }

    /**
     * Overrides [Fragment#onViewCreated], sets up the click listeners for this fragment's guess buttons.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three buttons share this listener. onClick tells them apart by tag, not by id.
        requireView().findViewById<ImageButton>(R.id.fragment_sequence_image_button_circle).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.fragment_sequence_image_button_square).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.fragment_sequence_image_button_triangle).setOnClickListener(
            this
        )
        showStartDialog()
    }

    /**
     * Shows an [OnExerciseOpenDialog] if it should be shown.
     */
    private fun showStartDialog() {
        CrashHandler.logEvent(
            javaClass.simpleName,
            "show_start_dialog"
        )
        // When the dialog is shown, init runs only from its callback. Until then guessPool is
        // empty, and clicks go through the empty-pool check in onClick.
        if (SharedPreferencesUtils.shouldDisplayDialogForExercise(mContext, MEMORY_SEQUENCE)) {
            val dialog = OnExerciseOpenDialog.newInstance(
                R.string.memory_sequence_description,
                MEMORY_SEQUENCE
            ) { this.init() }

            dialog.show(childFragmentManager, null)
        } else {
            init()
        }
    }

    /**
     * Initialize the pattern for guesses and disables the buttons. Calls method to show the pattern.
     */
    private fun init() {
        CrashHandler.logEvent(
            javaClass.simpleName,
            "init"
        )
        populatePool()
        disableGuessButtons()
        showSequence()
    }

    /**
     * Animates each of the reward slots to return to its inactive state.
     */
    private fun resetSlots() {
        requireView().findViewById<ImageView>(R.id.fragment_sequence_image_view_slot_1).startAnimation(shrinkCardAnimation)
        requireView().findViewById<ImageView>(R.id.fragment_sequence_image_view_slot_2).startAnimation(shrinkCardAnimation)
        requireView().findViewById<ImageView>(R.id.fragment_sequence_image_view_slot_3).startAnimation(shrinkCardAnimation)
    }

    /**
     * Populates the [guessPool] with a random selection of shapes.
     */
    private fun populatePool() {
        guessPool = ArrayList()
        var i = 0

        // Post-increment compares before adding, so the body runs for i = 0, 1, 2. That gives
        // exactly three shapes, matching the three slots and the indices 0..2 read in showSequence
        // and onClick.
        while (i++ < /* length of pattern */ 3) {
            // Each pick is independent, so shapes may repeat, e.g. circulo, circulo, cuadrado.
            val random = Random().nextInt(shapePool.size)
            guessPool.add(shapePool[random])
        }
    }

    /**
     * Method for disabling the guess buttons so that user cannot interact with them.
     */
    private fun disableGuessButtons() {
        requireView().findViewById<ImageButton>(R.id.fragment_sequence_image_button_circle).isEnabled = false
        requireView().findViewById<ImageButton>(R.id.fragment_sequence_image_button_square).isEnabled = false
        requireView().findViewById<ImageButton>(R.id.fragment_sequence_image_button_triangle).isEnabled = false
    }

    /**
     * Method for enabling the guess buttons so that user can interact with them.
     */
    private fun enableGuessButtons() {
        requireView().findViewById<ImageButton>(R.id.fragment_sequence_image_button_circle).isEnabled = true
        requireView().findViewById<ImageButton>(R.id.fragment_sequence_image_button_square).isEnabled = true
        requireView().findViewById<ImageButton>(R.id.fragment_sequence_image_button_triangle).isEnabled = true
    }

    /**
     * Shows a guess sequence by animating a set of 3 slots and re-enables the guess buttons
     * after the sequence has been shown.
     */
    private fun showSequence() {
        // Resets the index before enabling the buttons, so the first click after the replay is
        // checked against the first shape.
        val onSequenceCompleted = Runnable {
            resetSlots()
            currentGuessIndex = 0
            enableGuessButtons()
        }

        // Each step waits 2000 ms after the previous one. Slots appear at 2 s, 4 s and 6 s, and
        // the buttons are enabled at 8 s after this call.
        mHandler.postDelayed({
            // The pool strings double as drawable resource names. getIdentifier yields 0 if no
            // resource with that name exists.
            val shapeResId =
                resources.getIdentifier(guessPool[0], getString(R.string.drawable), mContext.packageName)
            requireView().findViewById<ImageView>(R.id.fragment_sequence_image_view_slot_1).setImageDrawable(
                ContextCompat.getDrawable(mContext, shapeResId)
            )
            requireView().findViewById<ImageView>(R.id.fragment_sequence_image_view_slot_1).startAnimation(
                growCardAnimation
            )
            playLowPop()

            mHandler.postDelayed({
                val shapeResId2 =
                    resources.getIdentifier(guessPool[1], getString(R.string.drawable), mContext.packageName)
                requireView().findViewById<ImageView>(R.id.fragment_sequence_image_view_slot_2).setImageDrawable(
                    ContextCompat.getDrawable(mContext, shapeResId2)
                )
                requireView().findViewById<ImageView>(R.id.fragment_sequence_image_view_slot_2).startAnimation(
                    growCardAnimation
                )
                playMidPop()

                mHandler.postDelayed({
                    val shapeResId3 =
                        resources.getIdentifier(guessPool[2], getString(R.string.drawable), mContext.packageName)
                    requireView().findViewById<ImageView>(R.id.fragment_sequence_image_view_slot_3).setImageDrawable(
                        ContextCompat.getDrawable(mContext, shapeResId3)
                    )
                    requireView().findViewById<ImageView>(R.id.fragment_sequence_image_view_slot_3).startAnimation(
                        growCardAnimation
                    )
                    playHighPop()

                    mHandler.postDelayed(onSequenceCompleted, 2000)
                }, 2000)
            }, 2000)
        }, 2000)
    }

    /**
     * Overrides [View.OnClickListener#onClick] which checks for the proper button input.
     * @param view a [View] which is clicked by a user.
     */
    override fun onClick(view: View) {
        // Catches clicks before a pattern exists or past its end. Instead of indexing out of
        // range, a new round is scheduled.
        if (guessPool.isEmpty() || currentGuessIndex >= guessPool.size) {
            reset()
            return
        }

        // Matches the clicked button's tag against the expected shape string, so each button's tag
        // must equal one of the shapePool names.
        if (view.tag.toString() == guessPool[currentGuessIndex]) {
            when (currentGuessIndex) {
                0 -> {
                    playLowPop()
                    requireView().findViewById<ImageView>(R.id.fragment_sequence_image_view_slot_1).startAnimation(
                        growCardAnimation
                    )
                }
                1 -> {
                    playMidPop()
                    requireView().findViewById<ImageView>(R.id.fragment_sequence_image_view_slot_2).startAnimation(
                        growCardAnimation
                    )
                }
                // Last shape matched. The buttons are disabled so no click lands during the reset
                // delay and replay, and the return skips the index increment.
                2 -> {
                    playHighPop()
                    requireView().findViewById<ImageView>(R.id.fragment_sequence_image_view_slot_3).startAnimation(
                        growCardAnimation
                    )
                    showCorrectGlideToast()
                    disableGuessButtons()
                    reset()
                    return
                }
            }

            currentGuessIndex++
        } else {
            // A wrong guess neither advances the index nor resets, so the user retries the same
            // position.
            showIncorrectToast()
        }
    }

    /**
     * Resets the slots so that the next sequence starts with a blank slate.
     * Populates and creates a sequence to be shown to user.
     */
    private fun reset() {
        // getAndSet lets only one reset be pending, and repeated calls within the 1000 ms window
        // are dropped. The flag clears once the replay is posted, so a new reset may start while
        // the shapes are still being shown.
        if (!isResetting.getAndSet(true)) {
            mHandler.postDelayed({
                // Combined with showSequence's delays, the shapes reappear at 3 s, 5 s and 7 s
                // after reset is called.
                resetSlots()
                populatePool()
                showSequence()
                isResetting.set(false)
            }, 1000)
        }
    }
}
