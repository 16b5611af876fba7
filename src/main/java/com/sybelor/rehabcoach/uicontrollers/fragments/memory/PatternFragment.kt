package com.sybelor.rehabcoach.uicontrollers.fragments.memory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.constants.MEMORY_PATTERN
import com.sybelor.rehabcoach.constants.MEMORY_PATTERN_II
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.uicontrollers.dialogs.OnExerciseOpenDialog
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment
import com.sybelor.rehabcoach.utils.SharedPreferencesUtils

/**
 * Memory exercise. A pattern of cards is marked briefly, then hidden, and the marked cards must be
 * tapped.
 */
class PatternFragment : ExerciseFragment(), View.OnClickListener {
    private var v: View? = null
    /**
     * 1 marks three of the nine cards and 2 marks five. It is replaced by the navigation argument
     * in onViewCreated.
     */
    private var level: Int = 1

    private var cards = listOf<CardView?>()
    private var pattern = listOf<CardView?>()
    private val guessed = ArrayList<CardView>()
    /**
     * True while the pattern shows and after the last right tap, so taps are ignored then.
     */
    private var isShowing = true

    override var helpDialogAction: NavDirections =
        PatternFragmentDirections.patternToHelpDialog(R.string.memory_pattern_help_message)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true)
        v = inflater.inflate(R.layout.fragment_pattern, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args: PatternFragmentArgs by navArgs()
        level = args.level
        cards = listOf(
            R.id.cardView0, R.id.cardView1, R.id.cardView2,
            R.id.cardView3, R.id.cardView4, R.id.cardView5,
            R.id.cardView6, R.id.cardView7, R.id.cardView8
        ).map { v?.findViewById<CardView>(it) }
        cards.forEach { it?.setOnClickListener(this) }
        showStartDialog()
    }

    private fun showStartDialog() {
        CrashHandler.logEvent(javaClass.simpleName, "show_start_dialog")
        val preferenceKey = if (level == 2) MEMORY_PATTERN_II else MEMORY_PATTERN
        if (SharedPreferencesUtils.shouldDisplayDialogForExercise(mContext, preferenceKey)) {
            OnExerciseOpenDialog.newInstance(R.string.memory_pattern_help_message, preferenceKey) {
                init()
            }.show(childFragmentManager, null)
        } else {
            init()
        }
    }

    private fun init() {
        CrashHandler.logEvent(javaClass.simpleName, "init")
        pattern = cards.shuffled().take(if (level == 2) 5 else 3)
        showPattern()
    }

    /**
     * Marks the pattern for 2000 ms, then hides it. Guesses made so far are dropped.
     */
    private fun showPattern() {
        isShowing = true
        guessed.clear()
        for (card in cards) {
            markCard(card, card in pattern)
        }
        pattern.forEach { it?.startAnimation(growCardAnimation) }
        mHandler.postDelayed({
            cards.forEach { markCard(it, false) }
            isShowing = false
        }, 2000)
    }

    private fun markCard(card: CardView?, marked: Boolean) {
        card?.setCardBackgroundColor(ContextCompat.getColor(mContext, if (marked) R.color.colorAccent else R.color.white))
    }

    override fun onClick(view: View) {
        // Cards already found are ignored rather than counted as wrong.
        if (isShowing || view !is CardView || view in guessed) return
        if (view in pattern) {
            playRandomPop()
            guessed.add(view)
            markCard(view, true)
            view.startAnimation(growCardAnimation)
            if (guessed.size == pattern.size) {
                isShowing = true
                showCorrectGlideToast()
                mHandler.postDelayed({ init() }, 1000)
            }
        } else {
            showIncorrectToast()
            showPattern()
        }
    }
}
