// Stand-in for PubMatic's OpenWrap SDK (com.pubmatic.sdk.openwrap.banner): only what the adapter calls.
package com.pubmatic.sdk.openwrap.banner

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.pubmatic.sdk.common.POBAdSize
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.common.StandInAdServer
import com.pubmatic.sdk.openwrap.core.POBBid

/** Shows the creative's title; reports an impression once on a window and a click when clicked. */
class POBBannerView(
    context: Context,
    private val publisherId: String,
    private val profileId: Int,
    private val adUnitId: String,
    adSizes: Array<POBAdSize>
) : FrameLayout(context) {
    abstract class POBBannerViewListener {
        open fun onAdReceived(view: POBBannerView) {}
        open fun onAdFailed(view: POBBannerView, error: POBError) {}
        open fun onAdImpression(view: POBBannerView) {}
        open fun onAdClicked(view: POBBannerView) {}
    }

    var bid: POBBid? = null
        private set
    private var listener: POBBannerViewListener? = null

    /** The stand-in never refreshes, so there is nothing to pause. */
    fun pauseAutoRefresh() {}

    fun setListener(listener: POBBannerViewListener) {
        this.listener = listener
    }

    /**
     * Answers through the listener before returning, using registered line items only; OpenWrap's
     * own loadAd requests the ad over the network and answers later. The adSizes are never used
     * here.
     */
    fun loadAd() {
        val creative = StandInAdServer.find(publisherId, profileId, adUnitId)
        if (creative == null) {
            listener?.onAdFailed(this, StandInAdServer.NO_FILL)
            return
        }
        bid = POBBid(creative.price)
        addView(TextView(context).apply { text = creative.title })
        setOnClickListener { listener?.onAdClicked(this) }
        listener?.onAdReceived(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (bid != null) listener?.onAdImpression(this)
    }

    fun destroy() {
        listener = null
        removeAllViews()
    }
}
