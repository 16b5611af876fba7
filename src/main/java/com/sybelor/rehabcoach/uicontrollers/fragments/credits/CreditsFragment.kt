/*
 * Displays the static credits screen by inflating its layout and opting into the options menu; it
 * keeps no state and sets no listeners.
 */
package com.sybelor.rehabcoach.uicontrollers.fragments.credits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sybelor.rehabcoach.R

class CreditsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_credits, container, false)
    }
}
