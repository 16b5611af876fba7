/*
 * Base activity whose onCreate lets the root content view lay out behind the status bar with
 * stable insets, so subclasses must pad their own content below it.
 */
package com.sybelor.rehabcoach.uicontrollers.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

@Suppress("LeakingThis")
open class BaseActivity: AppCompatActivity(){

    private val rootView: View by lazy { findViewById(android.R.id.content) }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        //Set Full Screen Flag
        rootView.systemUiVisibility =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

    }

}
