/*
 * Home screen: each tile opens one exercise area through the navigation graph, and the language
 * and math tiles show a "new" label until a preference flag is set. Text is also fitted after
 * layout: onViewCreated walks the layout tree, gives every TextView a one-shot layout listener,
 * and that listener shrinks any label wrapping past one line, using the scaled density stored in
 * onAttach.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.constants.PRIME_NUMBERS_1
import com.sybelor.rehabcoach.constants.SCRAMBLE_1
import com.sybelor.rehabcoach.helpers.extensions.navigateSafe

class MainFragment : Fragment() {

    private var mScaledDensity: Float? = null // Used for TextView font sizing

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    /**
     * getView() returns the view from onCreateView by this point, so the !! calls below hold here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        checkFontSize(view)

        // Handle click listeners
        getView()!!.findViewById<LinearLayout>(R.id.fragment_main_ll_math).setOnClickListener {
            navigateSafe(MainFragmentDirections.actionMainToMath())
        }

        getView()!!.findViewById<LinearLayout>(R.id.fragment_main_ll_language).setOnClickListener {
            navigateSafe(MainFragmentDirections.actionMainToLanguage())
        }

        getView()!!.findViewById<LinearLayout>(R.id.fragment_main_ll_perception).setOnClickListener {
            navigateSafe(MainFragmentDirections.actionMainToPerception())
        }

        getView()!!.findViewById<LinearLayout>(R.id.fragment_main_ll_memory).setOnClickListener {
            navigateSafe(MainFragmentDirections.actionMainToMemory())
        }


        getView()!!.findViewById<LinearLayout>(R.id.fragment_main_ll_videos).setOnClickListener {
            navigateSafe(MainFragmentDirections.actionMainToVideos())
        }
        getView()!!.findViewById<LinearLayout>(R.id.fragment_main_ll_drawing).setOnClickListener {
            navigateSafe(MainFragmentDirections.actionMainToDraw())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Read here so checkTextViewsLines, which runs only after layout, can convert pixel sizes
        // back to sp.
        mScaledDensity = context.resources.displayMetrics.scaledDensity
    }

    override fun onResume() {
        super.onResume()
        // Show "New" text
        if(PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(SCRAMBLE_1, false).not()){
            getView()!!.findViewById<TextView>(R.id.fragment_main_text_view_new_exercises_language).visibility = View.VISIBLE
        }
        else{
            getView()!!.findViewById<TextView>(R.id.fragment_main_text_view_new_exercises_language).visibility = View.INVISIBLE
        }
        if(PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(PRIME_NUMBERS_1, false).not()){
            getView()!!.findViewById<TextView>(R.id.fragment_main_text_view_new_exercises_math).visibility = View.VISIBLE
        }
        else{
            getView()!!.findViewById<TextView>(R.id.fragment_main_text_view_new_exercises_math).visibility = View.INVISIBLE
        }
    }


    private fun checkFontSize(view: View) {
        getTextViews(view)
    }

    private fun getTextViews(view: View) {
        val constraintLayout: ConstraintLayout = view.findViewById(R.id.fragment_main_constraint_layout)
        findTextViewsForLayout(constraintLayout)
    }

    /**
     * Depth-first: groups are searched through all their children, and any non-group TextView,
     * Button subclasses included, gets a listener.
     */
    private fun findTextViewsForLayout(v: View) {
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                val child = v.getChildAt(i)
                findTextViewsForLayout(child)
            }
        } else if (v is TextView) {

            addTextViewTreeObserver(v)
        }
    }

    /**
     * The listener removes itself on its first call, so each registration checks the text once
     * after the next layout pass.
     */
    private fun addTextViewTreeObserver(textView: TextView){
        textView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // This checks the size of textView once it is laid out
            override fun onGlobalLayout() {
                textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                checkTextViewsLines(textView)
            }
        })
    }

    /**
     * Converts pixels to sp, e.g. 48px at scaled density 3 is 16sp, and while the text spans more
     * than one line sets 15sp and re-registers the listener so the check repeats after the next
     * layout; the size is read before the loop, so every pass sets that same value.
     */
    private fun checkTextViewsLines(textView: TextView){

        val textSizeInPixels = textView.textSize
        val textSizeInSP = textSizeInPixels/ mScaledDensity!!

        while(textView.lineCount > 1){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSP - 1)
            textView.invalidate()
            addTextViewTreeObserver(textView)

        }
    }
}
