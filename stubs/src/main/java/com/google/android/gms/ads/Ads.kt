// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no registry here
// serves: loads answer on the main thread, a banner shows a plain "Ad" label, and a shown
// interstitial closes at once. Nothing is fetched. Only what the app calls.
@file:Suppress("UNUSED_PARAMETER")

package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

private fun onMainThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

object MobileAds {

    /** Stand-in only: while true, every ad load fails with AdRequest.ERROR_CODE_NO_FILL. */
    @JvmStatic
    var failLoads = false

    @JvmStatic
    fun initialize(context: Context) {
    }
}

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdClosed() {}
}

/** A banner; inflatable from layouts (reads no attributes). */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var adListener: AdListener? = null

    fun loadAd(adRequest: AdRequest) {
        onMainThread {
            if (MobileAds.failLoads) {
                adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
            } else {
                if (childCount == 0) addView(TextView(context).apply { text = "Ad"; gravity = Gravity.CENTER })
                adListener?.onAdLoaded()
            }
        }
    }
}

class InterstitialAd(private val context: Context) {

    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(adRequest: AdRequest) {
        check(!adUnitId.isNullOrEmpty()) { "The ad unit ID must be set on InterstitialAd before loadAd is called." }
        onMainThread {
            if (MobileAds.failLoads) {
                adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
            } else {
                isLoaded = true
                adListener?.onAdLoaded()
            }
        }
    }

    /** Shows nothing: the ad is used up and closes at once. */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        onMainThread { adListener?.onAdClosed() }
    }
}
