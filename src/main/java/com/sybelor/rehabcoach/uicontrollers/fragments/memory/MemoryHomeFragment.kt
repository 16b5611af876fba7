/*
 * Shows the memory exercise menu and sends each of its six buttons to a navigation action.
 * onCreateView inflates the layout, and onViewCreated then registers this fragment as the click
 * listener of every button. onClick maps the clicked view id to a direction built by
 * MemoryHomeFragmentDirections and hands it to navigateSafe. The pattern and order exercises each
 * have two buttons that differ only in the level they pass, 1 or 2.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.memory

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.helpers.extensions.navigateSafe

class MemoryHomeFragment : Fragment(), View.OnClickListener {
    /**
     * Set in onAttach. Because it is lateinit, reading it before the fragment is attached throws.
     */
    private lateinit var mContext: Context

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_memory_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView works here because onViewCreated runs only after onCreateView has returned
        // the view. Every button gets this fragment as its listener, so the single onClick below
        // handles all six.
        requireView().findViewById<Button>(R.id.button_sequence_i).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_pair_up_i).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_order_i).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_order_ii).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_pattern_i).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.button_pattern_ii).setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * A view id with no branch here does nothing. A new button therefore needs a branch in this
     * when as well as a listener in onViewCreated.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.button_sequence_i -> navigateSafe(
                MemoryHomeFragmentDirections.actionMemoryToSequence()
            )
            // The level is the only thing that separates the two pattern buttons. For example,
            // button_pattern_ii builds ActionMemoryToPattern(2), whose arguments Bundle holds
            // "level" = 2.
            R.id.button_pattern_i -> navigateSafe(
                MemoryHomeFragmentDirections.actionMemoryToPattern(1)
            )
            R.id.button_pattern_ii -> navigateSafe(
                MemoryHomeFragmentDirections.actionMemoryToPattern(2)
            )
            R.id.button_pair_up_i -> navigateSafe(
                MemoryHomeFragmentDirections.actionMemoryToPairs()
            )
            R.id.button_order_i -> navigateSafe(
                MemoryHomeFragmentDirections.actionMemoryToOrder(1)
            )
            R.id.button_order_ii -> navigateSafe(
                MemoryHomeFragmentDirections.actionMemoryToOrder(2)
            )
        }
    }
}
