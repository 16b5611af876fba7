/*
 * Shows one web page in a WebView under a toolbar. onCreate reads a title and a URL from the
 * launching intent's extras, falling back to string resources when either is missing. It then sets
 * the toolbar title and up arrow, pads the content below the status bar, and loads the URL.
 */
package com.sybelor.rehabcoach.uicontrollers.activities

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.widget.FrameLayout
import com.sybelor.rehabcoach.R
import com.sybelor.rehabcoach.helpers.extensions.doOnApplyWindowInsets

class ActivityWebView: BaseActivity() {

    /**
     * These are the extra keys a caller puts on the intent; MainActivity sets both when it opens
     * the privacy policy.
     */
    companion object {
        const val URL_KEY = "url"
        const val TITLE_KEY = "title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // The default argument covers a missing key and the elvis covers null extras, so neither
        // title nor url can end up null.
        val title = intent.extras?.getString(TITLE_KEY, getString(R.string.app_name)) ?: getString(R.string.app_name)
        val url = intent.extras?.getString(URL_KEY, getString(R.string.privacy_policy_url)) ?: getString(R.string.privacy_policy_url)

        //Setup Toolbar
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title=title

        // Ensure Layout Below Toolbar Accounts For Status Bar
        findViewById<FrameLayout>(R.id.activity_webview_layout_top_anchor).doOnApplyWindowInsets { v, windowInsets, padding ->
            val newTopPadding = windowInsets.systemWindowInsetTop + padding.top
            v.setPaddingRelative(v.paddingStart, newTopPadding, v.paddingEnd, v.paddingBottom)
        }
        findViewById<WebView>(R.id.webview).loadUrl(url)
    }

    /**
     * The up arrow finishes the activity. The method returns true for every item, whatever the
     * superclass would have returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> finish()
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
        return true
    }
}
