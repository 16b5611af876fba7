/*
 * Runs a memory round in which shuffled numbers are placed on cards, shown for a few seconds,
 * hidden again, and must then be tapped from the lowest number up. A round moves through a chain
 * of animations, each started by the previous one's end listener or by a delayed post. First init
 * places the numbers and shrinkCards hides the card images. Then growTextViews shows the numbers,
 * shrinkTextViews hides them, and growCards(true) turns tapping on. Taps go through onClick and
 * check, which use up orderState; once it is empty, growSingleView schedules
 * shrinkTextViewsFinish, which restores the cards and calls init for a new round. The level field
 * decides whether five or nine cards take part, so it must be set before the lists are built.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.memory

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.constants.MEMORY_ORDER
import com.sybelor.rehabcoach.crashlytics.CrashHandler
import com.sybelor.rehabcoach.uicontrollers.dialogs.OnExerciseOpenDialog
import com.sybelor.rehabcoach.uicontrollers.fragments.ExerciseFragment
import com.sybelor.rehabcoach.utils.SharedPreferencesUtils

/**
 * Memory exercise. Numbers are shown briefly and the cards must be tapped in ascending order.
 */
class OrderFragment : ExerciseFragment(), View.OnClickListener {
    /**
     * Root view kept from onCreateView. Every lookup goes through it with safe calls, so a null
     * root turns those lookups into no-ops and the animators fall back to detached views.
     */
    private var v: View? = null
    /**
     * Only the value 2 changes behaviour, adding cards 5 to 8; any other value runs the five-card
     * layout.
     */
    private var level: Int = 1 // default is easy level

    /**
     * Target sequence "1" to "5", or "1" to "9" on level 2. It is rebuilt by initOrders and copied
     * at the start of each round, never changed by a round itself.
     */
    private val order = ArrayList<String>()
    /**
     * Numbers still to be tapped, in the required order. Index 0 is the next expected number, and
     * an empty list means the round is solved. shuffleOrders replaces it with a fresh copy of
     * order.
     */
    private var orderState = ArrayList<String>()
    /**
     * Shuffled copy of order that placeOrders uses up from the front, one number per text view, so
     * it is empty once the numbers are placed.
     */
    private var shuffledOrders = ArrayList<String>()
    /**
     * Text views in card order, with five or nine entries to match the number count, so each card
     * receives exactly one number. Entries are null when a lookup fails.
     */
    private val textViews = ArrayList<TextView?>()
    /**
     * Opens the help dialog with the same message string the start dialog uses.
     */
    override var helpDialogAction: NavDirections =
        OrderFragmentDirections.orderToHelpDialog(R.string.memory_order_help_message)
    /**
     * Set when the final correct tap schedules the end-of-round reset, so only one reset gets
     * queued. It is cleared only when growCards(true) finishes, which is at the end of the next
     * round's memorisation phase.
     */
    internal var resetRequested = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true)
        // The inflated root is stored because every later lookup and animation target is found
        // through v, not through the view passed to onViewCreated.
        v = inflater.inflate(R.layout.fragment_order, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Level must be read before initTextViews and initOrders, because both branch on it.
        val args: OrderFragmentArgs by navArgs()
        level = args.level
        initTextViews()
        // Every card shares this fragment as its listener; onClick tells cards apart only by the
        // number in each card's text view.
        v?.findViewById<CardView>(R.id.cardView0)?.setOnClickListener(this)
        v?.findViewById<CardView>(R.id.cardView1)?.setOnClickListener(this)
        v?.findViewById<CardView>(R.id.cardView2)?.setOnClickListener(this)
        v?.findViewById<CardView>(R.id.cardView3)?.setOnClickListener(this)
        v?.findViewById<CardView>(R.id.cardView4)?.setOnClickListener(this)
        // Cards 5 to 8 get listeners and are made visible only on level 2.
        if (level == 2) {
            v?.findViewById<CardView>(R.id.cardView5)?.setOnClickListener(this)
            v?.findViewById<CardView>(R.id.cardView6)?.setOnClickListener(this)
            v?.findViewById<CardView>(R.id.cardView7)?.setOnClickListener(this)
            v?.findViewById<CardView>(R.id.cardView8)?.setOnClickListener(this)

            v?.findViewById<CardView>(R.id.cardView5)?.visibility = View.VISIBLE
            v?.findViewById<CardView>(R.id.cardView6)?.visibility = View.VISIBLE
            v?.findViewById<CardView>(R.id.cardView7)?.visibility = View.VISIBLE
            v?.findViewById<CardView>(R.id.cardView8)?.visibility = View.VISIBLE
        }
        // Both lists must be filled before showStartDialog, since that may call init straight
        // away, and init copies order and walks textViews.
        initOrders()
        showStartDialog()
    }

    /**
     * Clears first so a repeated call does not append duplicates. The add order here fixes which
     * card index each shuffled number lands on.
     */
    private fun initTextViews() {
        textViews.clear()
        textViews.add(v?.findViewById<TextView>(R.id.textView0))
        textViews.add(v?.findViewById<TextView>(R.id.textView1))
        textViews.add(v?.findViewById<TextView>(R.id.textView2))
        textViews.add(v?.findViewById<TextView>(R.id.textView3))
        textViews.add(v?.findViewById<TextView>(R.id.textView4))

        if (level == 2) {
            textViews.add(v?.findViewById<TextView>(R.id.textView5))
            textViews.add(v?.findViewById<TextView>(R.id.textView6))
            textViews.add(v?.findViewById<TextView>(R.id.textView7))
            textViews.add(v?.findViewById<TextView>(R.id.textView8))
        }
    }

    private fun showStartDialog() {
        CrashHandler.logEvent(javaClass.simpleName, "show_start_dialog")
        // When the preference asks for the intro dialog, init is passed to the dialog as its
        // callback, so the round timer starts only when that callback runs; otherwise the round
        // starts at once.
        if (SharedPreferencesUtils.shouldDisplayDialogForExercise(mContext, MEMORY_ORDER)) {
            val dialog = OnExerciseOpenDialog.newInstance(R.string.memory_order_help_message, MEMORY_ORDER) { init() }
            dialog.show(childFragmentManager, null)
        } else {
            init()
        }
    }

    /**
     * Blocks taps during the memorisation phase and while a finished round resets. Only
     * enableGuess turns them back on.
     */
    private fun disableGuess() {
        v?.findViewById<CardView>(R.id.cardView0)?.isEnabled = false
        v?.findViewById<CardView>(R.id.cardView1)?.isEnabled = false
        v?.findViewById<CardView>(R.id.cardView2)?.isEnabled = false
        v?.findViewById<CardView>(R.id.cardView3)?.isEnabled = false
        v?.findViewById<CardView>(R.id.cardView4)?.isEnabled = false
        if (level == 2) {
            v?.findViewById<CardView>(R.id.cardView5)?.isEnabled = false
            v?.findViewById<CardView>(R.id.cardView6)?.isEnabled = false
            v?.findViewById<CardView>(R.id.cardView7)?.isEnabled = false
            v?.findViewById<CardView>(R.id.cardView8)?.isEnabled = false
        }
    }

    /**
     * Called from growCards(true) when the hidden numbers are ready to be guessed; like
     * disableGuess, it touches cards 5 to 8 only on level 2.
     */
    internal fun enableGuess() {
        v?.findViewById<CardView>(R.id.cardView0)?.isEnabled = true
        v?.findViewById<CardView>(R.id.cardView1)?.isEnabled = true
        v?.findViewById<CardView>(R.id.cardView2)?.isEnabled = true
        v?.findViewById<CardView>(R.id.cardView3)?.isEnabled = true
        v?.findViewById<CardView>(R.id.cardView4)?.isEnabled = true
        if (level == 2) {
            v?.findViewById<CardView>(R.id.cardView5)?.isEnabled = true
            v?.findViewById<CardView>(R.id.cardView6)?.isEnabled = true
            v?.findViewById<CardView>(R.id.cardView7)?.isEnabled = true
            v?.findViewById<CardView>(R.id.cardView8)?.isEnabled = true
        }
    }

    /**
     * Starts a round: taps are disabled, the numbers are reshuffled and written into the text
     * views, and the card images start shrinking after 3000 ms. Adding up the chain: 3000 delay +
     * 400 shrink + 300 number growth + 4000 hold + 400 number shrink + 300 card growth, so tapping
     * opens about 8400 ms after init.
     */
    private fun init() {
        CrashHandler.logEvent(javaClass.simpleName, "init")
        disableGuess()
        shuffleOrders()
        placeOrders()
        // The delay goes through mHandler, so the whole animation chain runs from callbacks, and
        // init itself returns at once.
        mHandler.postDelayed({ shrinkCards() }, 3000)
    }

    /**
     * The numbers are strings because check compares them with the text of the tapped view.
     */
    private fun initOrders() {
        order.clear()
        order.add("1")
        order.add("2")
        order.add("3")
        order.add("4")
        order.add("5")
        if (level == 2) {
            order.add("6")
            order.add("7")
            order.add("8")
            order.add("9")
        }
    }

    /**
     * Example with level 1: orderState becomes [1,2,3,4,5] and shuffledOrders might become
     * [3,1,5,2,4]. Both are new lists, so order itself is never changed and can seed every round.
     */
    private fun shuffleOrders() {
        orderState = ArrayList(order)
        shuffledOrders = ArrayList(order)
        shuffledOrders.shuffle()
    }

    private fun placeOrders() {
        findTextViewsForLayout()
    }

    private fun findTextViewsForLayout() {
        // Walks the text views in card order, each call taking the next shuffled number.
        for (textView in textViews) {
            setOrderForTextView(textView)
        }
    }

    /**
     * Takes the head of shuffledOrders. With the shuffle above, textView0 gets "3", textView1 gets
     * "1", and so on. If the list is already empty the text view keeps its old text, and a null
     * text view still uses up a number.
     */
    private fun setOrderForTextView(textView: TextView?) {
        if (shuffledOrders.isNotEmpty()) {
            textView?.text = shuffledOrders[0]
            shuffledOrders.removeAt(0)
        }
    }

    /**
     * Only the first TextView child of the tapped card is checked, and the loop stops there
     * whether or not the guess was right. A correct guess hides that card's image and then reveals
     * its number.
     */
    override fun onClick(view: View) {
        if (view is CardView) {
            val numChildren = view.childCount
            for (c in 0 until numChildren) {
                val child = view.getChildAt(c)
                if (child is TextView) {
                    if (check(child)) {
                        val imageView = getChildImageView(view, numChildren)
                        animationCorrectChoice(imageView, child)
                        // orderState is empty right after the last correct tap, so this toast
                        // comes before the reveal animation ends; the reset waits for
                        // growSingleView.
                        if (orderState.isEmpty()) {
                            showCorrectGlideToast()
                        }
                    }
                    break
                }
            }
        }
    }

    /**
     * Returns the first ImageView child, or null; with null, animationCorrectChoice animates a
     * detached placeholder view instead.
     */
    private fun getChildImageView(cardView: CardView, numberOfChildren: Int): ImageView? {
        for (i in 0 until numberOfChildren) {
            val child = cardView.getChildAt(i)
            if (child is ImageView)
                return child
        }
        return null
    }

    /**
     * Scales every card image from 0 to full size together over 300 ms. Synchronized only guards
     * building and starting the set, because start returns before the animation runs. With true,
     * it ends the memorisation phase by clearing resetRequested and enabling taps. With false,
     * used during the end-of-round reset, taps stay as they are and init disables them anyway.
     */
    @Synchronized
    private fun growCards(shouldEnableGuess: Boolean) {
        val animatorList = ArrayList<Animator>()
        val pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f)
        val pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f)
        // The elvis fallback gives the animator a detached view when the lookup fails, so no null
        // target is passed and nothing visible moves.
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<ImageView>(R.id.imageView0) ?: ImageView(mContext),
                pvhX,
                pvhY
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<ImageView>(R.id.imageView1) ?: ImageView(mContext),
                pvhX,
                pvhY
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<ImageView>(R.id.imageView2) ?: ImageView(mContext),
                pvhX,
                pvhY
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<ImageView>(R.id.imageView3) ?: ImageView(mContext),
                pvhX,
                pvhY
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<ImageView>(R.id.imageView4) ?: ImageView(mContext),
                pvhX,
                pvhY
            )
        )
        if (level == 2) {
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<ImageView>(R.id.imageView5) ?: ImageView(mContext),
                    pvhX,
                    pvhY
                )
            )
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<ImageView>(R.id.imageView6) ?: ImageView(mContext),
                    pvhX,
                    pvhY
                )
            )
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<ImageView>(R.id.imageView7) ?: ImageView(mContext),
                    pvhX,
                    pvhY
                )
            )
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<ImageView>(R.id.imageView8) ?: ImageView(mContext),
                    pvhX,
                    pvhY
                )
            )
        }
        val animatorSet = AnimatorSet()
        // playTogether starts all card animations at once, and the single listener below fires
        // once for the whole set.
        animatorSet.playTogether(*animatorList.toTypedArray())
        animatorSet.duration = 300
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (shouldEnableGuess) {
                    resetRequested = false
                    enableGuess()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animatorSet.start()
    }

    /**
     * Card images swell to 110% and then collapse to zero over 400 ms. Its end listener starts
     * growTextViews, so each phase starts only after the previous one has ended.
     */
    @Synchronized
    private fun shrinkCards() {
        val animatorList = ArrayList<Animator>()
        // Three keyframes, 1 then 1.1 then 0, spread over the duration, so each image grows
        // slightly before it vanishes.
        val pvhX0 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f, 0f)
        val pvhY0 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f, 0f)
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<ImageView>(R.id.imageView0) ?: ImageView(mContext),
                pvhX0,
                pvhY0
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<ImageView>(R.id.imageView1) ?: ImageView(mContext),
                pvhX0,
                pvhY0
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<ImageView>(R.id.imageView2) ?: ImageView(mContext),
                pvhX0,
                pvhY0
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<ImageView>(R.id.imageView3) ?: ImageView(mContext),
                pvhX0,
                pvhY0
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<ImageView>(R.id.imageView4) ?: ImageView(mContext),
                pvhX0,
                pvhY0
            )
        )
        if (level == 2) {
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<ImageView>(R.id.imageView5) ?: ImageView(mContext),
                    pvhX0,
                    pvhY0
                )
            )
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<ImageView>(R.id.imageView6) ?: ImageView(mContext),
                    pvhX0,
                    pvhY0
                )
            )
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<ImageView>(R.id.imageView7) ?: ImageView(mContext),
                    pvhX0,
                    pvhY0
                )
            )
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<ImageView>(R.id.imageView8) ?: ImageView(mContext),
                    pvhX0,
                    pvhY0
                )
            )
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(*animatorList.toTypedArray())
        animatorSet.duration = 400
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // Hands over to the number reveal once every card image is at scale zero.
            override fun onAnimationEnd(animation: Animator) {
                growTextViews()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animatorSet.start()
    }

    @Synchronized
    private fun growTextViews() {
        val animatorList = ArrayList<Animator>()
        val pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f)
        val pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f)
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<TextView>(R.id.textView0) ?: TextView(mContext),
                pvhX,
                pvhY
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<TextView>(R.id.textView1) ?: TextView(mContext),
                pvhX,
                pvhY
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<TextView>(R.id.textView2) ?: TextView(mContext),
                pvhX,
                pvhY
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<TextView>(R.id.textView3) ?: TextView(mContext),
                pvhX,
                pvhY
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<TextView>(R.id.textView4) ?: TextView(mContext),
                pvhX,
                pvhY
            )
        )
        if (level == 2) {
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<TextView>(R.id.textView5) ?: TextView(mContext),
                    pvhX,
                    pvhY
                )
            )
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<TextView>(R.id.textView6) ?: TextView(mContext),
                    pvhX,
                    pvhY
                )
            )
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<TextView>(R.id.textView7) ?: TextView(mContext),
                    pvhX,
                    pvhY
                )
            )
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<TextView>(R.id.textView8) ?: TextView(mContext),
                    pvhX,
                    pvhY
                )
            )
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(*animatorList.toTypedArray())
        animatorSet.duration = 300
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Visibility is switched on here because scaling alone would not show a view that
                // is not visible.
                v?.findViewById<TextView>(R.id.textView0)?.visibility = View.VISIBLE
                v?.findViewById<TextView>(R.id.textView1)?.visibility = View.VISIBLE
                v?.findViewById<TextView>(R.id.textView2)?.visibility = View.VISIBLE
                v?.findViewById<TextView>(R.id.textView3)?.visibility = View.VISIBLE
                v?.findViewById<TextView>(R.id.textView4)?.visibility = View.VISIBLE
                v?.findViewById<TextView>(R.id.textView5)?.visibility = View.VISIBLE
                v?.findViewById<TextView>(R.id.textView6)?.visibility = View.VISIBLE
                v?.findViewById<TextView>(R.id.textView7)?.visibility = View.VISIBLE
                v?.findViewById<TextView>(R.id.textView8)?.visibility = View.VISIBLE
            }

            // This 4000 ms hold is the time given to memorise the positions.
            override fun onAnimationEnd(animation: Animator) {
                mHandler.postDelayed({ shrinkTextViews() }, 4000)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animatorSet.start()
    }

    @Synchronized
    private fun shrinkTextViews() {
        val animatorList = ArrayList<Animator>()
        val pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f, 0f)
        val pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f, 0f)
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<TextView>(R.id.textView0) ?: ImageView(mContext),
                pvhX,
                pvhY
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<TextView>(R.id.textView1) ?: TextView(mContext),
                pvhX,
                pvhY
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<TextView>(R.id.textView2) ?: TextView(mContext),
                pvhX,
                pvhY
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<TextView>(R.id.textView3) ?: TextView(mContext),
                pvhX,
                pvhY
            )
        )
        animatorList.add(
            ObjectAnimator.ofPropertyValuesHolder(
                v?.findViewById<TextView>(R.id.textView4) ?: TextView(mContext),
                pvhX,
                pvhY
            )
        )
        if (level == 2) {
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<TextView>(R.id.textView5) ?: TextView(mContext),
                    pvhX,
                    pvhY
                )
            )
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<TextView>(R.id.textView6) ?: TextView(mContext),
                    pvhX,
                    pvhY
                )
            )
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<TextView>(R.id.textView7) ?: TextView(mContext),
                    pvhX,
                    pvhY
                )
            )
            animatorList.add(
                ObjectAnimator.ofPropertyValuesHolder(
                    v?.findViewById<TextView>(R.id.textView8) ?: TextView(mContext),
                    pvhX,
                    pvhY
                )
            )
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(*animatorList.toTypedArray())
        animatorSet.duration = 400
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Taps become possible only after this card growth ends, so no card can be guessed
                // while numbers are still on screen.
                growCards(true)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animatorSet.start()
    }

    @Synchronized
    private fun shrinkTextViewsFinish() {
        val animatorList = ArrayList<Animator>()
        val pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f, 0f)
        val pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f, 0f)
        animatorList.add(ObjectAnimator.ofPropertyValuesHolder(v?.findViewById<TextView>(R.id.textView0) ?: TextView(mContext), pvhX, pvhY))
        animatorList.add(ObjectAnimator.ofPropertyValuesHolder(v?.findViewById<TextView>(R.id.textView1) ?: TextView(mContext), pvhX, pvhY))
        animatorList.add(ObjectAnimator.ofPropertyValuesHolder(v?.findViewById<TextView>(R.id.textView2) ?: TextView(mContext), pvhX, pvhY))
        animatorList.add(ObjectAnimator.ofPropertyValuesHolder(v?.findViewById<TextView>(R.id.textView3) ?: TextView(mContext), pvhX, pvhY))
        animatorList.add(ObjectAnimator.ofPropertyValuesHolder(v?.findViewById<TextView>(R.id.textView4) ?: TextView(mContext), pvhX, pvhY))
        if (level == 2) {
            animatorList.add(ObjectAnimator.ofPropertyValuesHolder(v?.findViewById<TextView>(R.id.textView5) ?: TextView(mContext), pvhX, pvhY))
            animatorList.add(ObjectAnimator.ofPropertyValuesHolder(v?.findViewById<TextView>(R.id.textView6) ?: TextView(mContext), pvhX, pvhY))
            animatorList.add(ObjectAnimator.ofPropertyValuesHolder(v?.findViewById<TextView>(R.id.textView7) ?: TextView(mContext), pvhX, pvhY))
            animatorList.add(ObjectAnimator.ofPropertyValuesHolder(v?.findViewById<TextView>(R.id.textView8) ?: TextView(mContext), pvhX, pvhY))
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(*animatorList.toTypedArray())
        animatorSet.duration = 400
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Both calls start together. init disables taps, reshuffles and writes new numbers
                // while the text views are still at scale zero, so the new numbers stay hidden
                // until growTextViews. growCards(false) does not enable taps, and resetRequested
                // stays true until the next growCards(true).
                growCards(false)
                init()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animatorSet.start()
    }

    @Synchronized
    private fun animationCorrectChoice(viewToShrink: View?, viewToGrow: View) {
        val animatorList = ArrayList<Animator>()
        val pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 0f)
        val pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 0f)
        // A null image falls back to a detached view, so the chain still reaches growSingleView
        // and the number is still revealed.
        animatorList.add(ObjectAnimator.ofPropertyValuesHolder(viewToShrink ?: View(mContext), pvhX, pvhY))
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(*animatorList.toTypedArray())
        animatorSet.duration = 400
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                growSingleView(viewToGrow)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animatorSet.start()
    }

    @Synchronized
    private fun growSingleView(viewToGrow: View?) {
        val animatorList = ArrayList<Animator>()
        val pvhX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
        val pvhY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        animatorList.add(ObjectAnimator.ofPropertyValuesHolder(viewToGrow ?: View(mContext), pvhX, pvhY))
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(*animatorList.toTypedArray())
        animatorSet.duration = 300
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // If user correctly ordered the puzzle, shrink the text views and start over.
                if (orderState.isEmpty()) {
                    // Several reveal animations can end after orderState is empty, for example
                    // when the last two correct taps come close together. The flag lets only the
                    // first of them schedule the reset, 400 ms later.
                    if (!resetRequested) {
                        resetRequested = true
                        mHandler.postDelayed({ shrinkTextViewsFinish() }, 400)
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animatorSet.start()
    }

    /**
     * Compares the tapped text with the head of orderState. Example: with [1,2,3,4,5], tapping the
     * card showing 1 plays the pop, leaves [2,3,4,5] and returns true. Tapping 3 instead shows the
     * try-again toast and leaves the list unchanged. While the list is empty, between solving and
     * init refilling it, taps return false without a toast.
     */
    private fun check(textView: TextView): Boolean {
        if (orderState.isNotEmpty()) {
            // The comparison is on strings, which matches here because every number is a single
            // digit written by placeOrders.
            if (textView.text.toString() == orderState[0]) {
                playRandomPop()
                orderState.removeAt(0)
                return true
            } else {
                Toast.makeText(requireContext(), getString(R.string.incorrect_try_again_message), Toast.LENGTH_SHORT)
                    .show()
                return false
            }
        } else {
            return false
        }
    }

    companion object {
        private const val TAG = "OrderActivity2"
    }
}
