// Stand-in for the host mediation SDK's public ad types (com.almevia.msp.api): only what the adapter calls.
package com.almevia.msp.api

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.almevia.msp.adapter.AdNetworkAdapter

enum class AdFormat { BANNER, NATIVE, INTERSTITIAL, REWARDED }

class AdSize(val width: Int, val height: Int)

class AdRequest(val adFormat: AdFormat, val adSize: AdSize? = null)

interface AdListener {
    fun onAdImpression(adRequest: AdRequest)
    fun onAdClicked(adRequest: AdRequest)
    fun onAdDismissed(adRequest: AdRequest)
}

class BannerAdView(val view: View, val adapter: AdNetworkAdapter)

open class NativeAd(val adapter: AdNetworkAdapter, val mediaView: View?)

/** The app's container for a native ad; the app points these at its own child views. */
class NativeAdView(context: Context) : FrameLayout(context) {
    var adTitleView: TextView? = null
    var adBodyView: TextView? = null
    var advertiserView: TextView? = null
    var adCallToActionView: TextView? = null
    var adMediaView: View? = null
}
