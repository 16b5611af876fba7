/*
 * Runs a memory pair-matching exercise on six card views that hold three shuffled pairs of shapes.
 * After the optional start dialog, init shuffles the deck and waits 2 s. It then shows every card
 * face up for about 3.2 s, turns them back over and makes them clickable. Each click goes through
 * onClick and handleCardSelect, which either stores the card as the first pick (mLastClicked,
 * mLastValue) or, 200 ms later, compares it with that pick in checkMatch. Matched cards stay face
 * up and unclickable, and after three matches the board flips down and init starts a new round;
 * all timing runs through the inherited mHandler, so behaviour depends on the order of the posted
 * delays.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.memory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.navigation.NavDirections
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.constants.MEMORY_PAIRS
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.uicontrollers.dialogs.OnExerciseOpenDialog
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment
import com.sybelor.rehabcoach.utils.SharedPreferencesUtils
import java.util.ArrayList
import java.util.Collections

class PairsFragment : ExerciseFragment(), View.OnClickListener{

    /**
     * Opens the help dialog with the pair-up description; the preference key is left at its null
     * default.
     */
    override var helpDialogAction: NavDirections = PairsFragmentDirections.sequenceToHelpDialog(R.string.memory_pair_up_description)
    private var v: View? = null
    /**
     * Index i holds the drawable name for card view i+1; init fills it with two copies of each of
     * three shapes.
     */
    private var mCards: MutableList<String> = ArrayList()
    /**
     * Count of matched pairs in the current round; reaching 3 ends the round.
     */
    private var mCorrect: Int = 0
    /**
     * True when the next click is the first card of a pair; checkMatch sets it back to true after
     * each comparison.
     */
    private var mIsFirst: Boolean = false
    /**
     * Drawable name and view id of the first card of the pending pair, read back by checkMatch.
     */
    private var mLastValue: String? = null
    private var mLastClicked: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        // The inflated root is kept in v, which the click-handling methods use to look up card
        // views.
        v = inflater.inflate(R.layout.fragment_pairs, container, false)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_card_1).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_card_2).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_card_3).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_card_4).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_card_5).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_card_6).setOnClickListener(this)

        showStartDialog()
    }

    private fun showStartDialog() {
        CrashHandler.logEvent(javaClass.simpleName, "show_start_dialog")
        // When the preference asks for it, init waits for the dialog callback; otherwise the round
        // starts at once.
        if (SharedPreferencesUtils.shouldDisplayDialogForExercise(mContext, MEMORY_PAIRS)) {
            OnExerciseOpenDialog.newInstance(R.string.memory_pair_up_description, MEMORY_PAIRS) {
                init()
            }.show(childFragmentManager, null)
        } else {
            init()
        }
    }

    /**
     * Resets the round; it also runs again at the end of each round from checkIfLast and from
     * showCard when the card index is out of range.
     */
    private fun init() {
        CrashHandler.logEvent(javaClass.simpleName, "init")
        mCorrect = 0
        // Cards stay unclickable through the shuffle and the preview; enableCards at the end of
        // showCards turns them back on.
        disableCards()
        mIsFirst = true

        mCards.clear()
        mCards.add("triangle_card")
        mCards.add("triangle_card")
        mCards.add("square_card")
        mCards.add("square_card")
        mCards.add("circle_card")
        mCards.add("circle_card")
        // After the shuffle the order might be circle, triangle, square, circle, square, triangle,
        // so cards 1 and 4 form a pair.
        Collections.shuffle(mCards)

        mHandler.postDelayed({
            showCards()
        }, 2000L)
    }

    private fun disableCards() {
        requireView().findViewById<ImageView>(R.id.iv_card_1).isClickable = false
        requireView().findViewById<ImageView>(R.id.iv_card_2).isClickable = false
        requireView().findViewById<ImageView>(R.id.iv_card_3).isClickable = false
        requireView().findViewById<ImageView>(R.id.iv_card_4).isClickable = false
        requireView().findViewById<ImageView>(R.id.iv_card_5).isClickable = false
        requireView().findViewById<ImageView>(R.id.iv_card_6).isClickable = false
    }
    private fun enableCards() {
        requireView().findViewById<ImageView>(R.id.iv_card_1).isClickable = true
        requireView().findViewById<ImageView>(R.id.iv_card_2).isClickable = true
        requireView().findViewById<ImageView>(R.id.iv_card_3).isClickable = true
        requireView().findViewById<ImageView>(R.id.iv_card_4).isClickable = true
        requireView().findViewById<ImageView>(R.id.iv_card_5).isClickable = true
        requireView().findViewById<ImageView>(R.id.iv_card_6).isClickable = true
    }
    /**
     * Timeline from the call: faces swap in at 200 ms, the backs return at 3200 ms and clicks are
     * enabled at 3700 ms.
     */
    private fun showCards() {
        revealCard(requireView().findViewById(R.id.iv_card_1), mCards[0])
        revealCard(requireView().findViewById(R.id.iv_card_2), mCards[1])
        revealCard(requireView().findViewById(R.id.iv_card_3), mCards[2])
        revealCard(requireView().findViewById(R.id.iv_card_4), mCards[3])
        revealCard(requireView().findViewById(R.id.iv_card_5), mCards[4])
        revealCard(requireView().findViewById(R.id.iv_card_6), mCards[5])

        // Show all cards briefly, then flip them back and let the player start
        mHandler.postDelayed({
            showBackOfCards()
            mHandler.postDelayed({
                enableCards()
            },500L)
        }, 3200L)
    }
    /**
     * Starts the disappear flip, and after 200 ms replaces the image with the drawable looked up
     * by name.
     */
    private fun revealCard(imageView: ImageView?, resourceId: String) {
        imageView?.startAnimation(flipCardDisappearAnimation)
        mHandler.postDelayed({
            imageView?.setImageDrawable(
                ContextCompat.getDrawable(
                    mContext,
                    resources.getIdentifier(
                        resourceId,
                        getString(R.string.drawable),
                        mContext.packageName
                    )
                )
            )
        }, 200L)
        // This is queued with the same delay right after the image swap, so the appear flip starts
        // once the new face is set.
        mHandler.postDelayed({
            imageView?.startAnimation(flipCardAppearAnimation)
        }, 200L)
    }
    private fun showBackOfCards() {
        hideCard(requireView().findViewById(R.id.iv_card_1))
        hideCard(requireView().findViewById(R.id.iv_card_2))
        hideCard(requireView().findViewById(R.id.iv_card_3))
        hideCard(requireView().findViewById(R.id.iv_card_4))
        hideCard(requireView().findViewById(R.id.iv_card_5))
        hideCard(requireView().findViewById(R.id.iv_card_6))
    }
    /**
     * Uses the same 200 ms flip as revealCard but always shows the selector_card back.
     */
    private fun hideCard(imageView: ImageView?) {
        imageView?.startAnimation(flipCardDisappearAnimation)
        mHandler.postDelayed({
            imageView?.setImageDrawable(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.selector_card
                )
            )
            imageView?.startAnimation(flipCardAppearAnimation)
        }, 200L)
    }
    /**
     * The card argument is 1-based. For example, a first pick of card 1 with circle_card and a
     * second pick of card 4 with circle_card leaves both unclickable and increments mCorrect.
     */
    private fun checkMatch(card: Int, id: Int) {
        if (mCards[card - 1].equals(mLastValue, ignoreCase = true)) {
            v?.findViewById<View>(id)?.isClickable = false
            v?.findViewById<View>(mLastClicked)?.isClickable = false
            ++mCorrect
            checkIfLast()
        } else {
            // The 700 ms block covers the 500 ms wait plus the 200 ms hide flip, so no card can be
            // picked while the pair turns back.
            temporaryBlockCards(700L)

            // No match: turn both cards back over and make them selectable again
            mHandler.postDelayed({
                hideCard(v?.findViewById(id))
                v?.findViewById<View>(id)?.isClickable = true
                hideCard(v?.findViewById(mLastClicked))
                v?.findViewById<View>(mLastClicked)?.isClickable = true
            }, 500L)
        }
        // Reset in both branches so that the next click starts a new pair.
        mIsFirst = true
    }

    private fun temporaryBlockCards(delay: Long) {
        temporaryBlockCardIfNecessary(requireView().findViewById(R.id.iv_card_1), delay)
        temporaryBlockCardIfNecessary(requireView().findViewById(R.id.iv_card_2), delay)
        temporaryBlockCardIfNecessary(requireView().findViewById(R.id.iv_card_3), delay)
        temporaryBlockCardIfNecessary(requireView().findViewById(R.id.iv_card_4), delay)
        temporaryBlockCardIfNecessary(requireView().findViewById(R.id.iv_card_5), delay)
        temporaryBlockCardIfNecessary(requireView().findViewById(R.id.iv_card_6), delay)
    }

    // Disables an enabled card and re-enables it after the given delay
    private fun temporaryBlockCardIfNecessary(imageView: ImageView?, delay: Long){
        // Cards that are already disabled are skipped, so overlapping blocks do not schedule a
        // second re-enable and the earlier timer decides.
        if(imageView != null && imageView.isEnabled) {
            imageView.isEnabled = false
            mHandler.postDelayed({ imageView.isEnabled = true}, delay)
        }
    }
    private fun checkIfLast() {
        // Six cards make three pairs, so 3 means every pair has been found.
        if (mCorrect == 3) {
            showCorrectGlideToast()
            // Cards flip down 1.5 s after the toast, and the next round starts 1 s after that.
            mHandler.postDelayed({
                showBackOfCards()
                mHandler.postDelayed({ init() }, 1000L)
            }, 1500L)
        } else {
            // A match that is not the last one plays the hint tone instead.
            playHintTone()
        }
    }

    override fun onClick(v: View) {
        // A short block on every card stops a second tap from landing while the reveal flip runs.
        temporaryBlockCards(200L)

        // Maps each view id to its 1-based position in mCards.
        when (v.id) {
            R.id.iv_card_1 -> handleCardSelect(1, R.id.iv_card_1)
            R.id.iv_card_2 -> handleCardSelect(2, R.id.iv_card_2)
            R.id.iv_card_3 -> handleCardSelect(3, R.id.iv_card_3)
            R.id.iv_card_4 -> handleCardSelect(4, R.id.iv_card_4)
            R.id.iv_card_5 -> handleCardSelect(5, R.id.iv_card_5)
            R.id.iv_card_6 -> handleCardSelect(6, R.id.iv_card_6)
        }
    }
    private fun handleCardSelect(card: Int, id: Int) {
        showCard(card, id)
        // The clicked card can't be chosen again as the second card of the same pair.
        v?.findViewById<View>(id)?.isClickable = false
        if (mIsFirst) {
            playRandomPop()
            mLastClicked = id
            mLastValue = mCards[card - 1]
            mIsFirst = false
        } else {
            // The comparison waits 200 ms so the second card's face has already been swapped in.
            mHandler.postDelayed({
                playRandomPop()
                checkMatch(card, id)
            }, 200L)
        }
    }

    private fun showCard(card: Int, id: Int) {
        val imageView = v?.findViewById<ImageView>(id)
        val num = card-1

        // Guards the index: for a card value of 7, num is 6, which is not below the size of 6, so
        // the round restarts instead of reading past the end.
        if(mCards.isEmpty() || num < 0 || (mCards.size <= num)){
            init()
        } else {
            revealCard(imageView, mCards[num])
        }

    }
}
