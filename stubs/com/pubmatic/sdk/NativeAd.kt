// Stand-in for PubMatic's OpenWrap SDK (com.pubmatic.sdk.nativead and its datatype and views packages):
// only what the adapter calls.
package com.pubmatic.sdk.nativead

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.common.StandInAdServer
import com.pubmatic.sdk.nativead.datatype.POBNativeTemplateType
import com.pubmatic.sdk.nativead.views.POBNativeAdMediumTemplateView
import com.pubmatic.sdk.openwrap.core.POBBid
import com.pubmatic.sdk.openwrap.core.POBBidEvent
import com.pubmatic.sdk.openwrap.core.POBBidEventListener

interface POBNativeAdListener {
    fun onNativeAdRendered(nativeAd: POBNativeAd)
    fun onNativeAdRenderingFailed(nativeAd: POBNativeAd, error: POBError)
    fun onNativeAdImpression(nativeAd: POBNativeAd)
    fun onNativeAdClicked(nativeAd: POBNativeAd)
    fun onNativeAdClicked(nativeAd: POBNativeAd, assetId: String)
    fun onNativeAdLeavingApplication(nativeAd: POBNativeAd)
    fun onNativeAdOpened(nativeAd: POBNativeAd)
    fun onNativeAdClosed(nativeAd: POBNativeAd)
}

interface POBNativeAdLoaderListener {
    fun onAdReceived(adLoader: POBNativeAdLoader, nativeAd: POBNativeAd)
    fun onFailedToLoad(adLoader: POBNativeAdLoader, error: POBError)
}

class POBNativeAd internal constructor(private val creative: StandInAdServer.Creative) {
    private var clickableViews: List<View> = emptyList()

    /** Writes the creative into the template's views; the media image is a plain grey placeholder. */
    fun renderAd(templateView: POBNativeAdMediumTemplateView, listener: POBNativeAdListener) {
        templateView.title?.text = creative.title
        templateView.description?.text = creative.body
        templateView.cta?.text = creative.cta
        templateView.mainImage?.setImageDrawable(ColorDrawable(Color.GRAY))
        listener.onNativeAdRendered(this)
    }

    fun registerViewForInteraction(view: View, clickableViews: List<View>, listener: POBNativeAdListener) {
        this.clickableViews = clickableViews
        clickableViews.forEach { it.setOnClickListener { listener.onNativeAdClicked(this) } }
        listener.onNativeAdImpression(this)
    }

    fun destroy() {
        clickableViews.forEach { it.setOnClickListener(null) }
        clickableViews = emptyList()
    }
}

/** Bids first: with a bid-event listener the ad loads only when the event's proceedToLoadAd is called. */
class POBNativeAdLoader(
    context: Context,
    private val publisherId: String,
    private val profileId: Int,
    private val adUnitId: String,
    templateType: POBNativeTemplateType
) {
    private var bidEventListener: POBBidEventListener? = null
    private var adLoaderListener: POBNativeAdLoaderListener? = null

    fun setBidEventListener(listener: POBBidEventListener) {
        bidEventListener = listener
    }

    fun setAdLoaderListener(listener: POBNativeAdLoaderListener) {
        adLoaderListener = listener
    }

    /**
     * Answers before returning, using registered line items only, whereas OpenWrap's own loader
     * requests the bid over the network and answers later. The context and template type are never
     * used here.
     */
    fun loadAd() {
        val creative = StandInAdServer.find(publisherId, profileId, adUnitId)
        val event = object : POBBidEvent {
            override fun proceedToLoadAd() {
                if (creative != null) adLoaderListener?.onAdReceived(this@POBNativeAdLoader, POBNativeAd(creative))
                else adLoaderListener?.onFailedToLoad(this@POBNativeAdLoader, StandInAdServer.NO_FILL)
            }
        }
        val listener = bidEventListener ?: return event.proceedToLoadAd()
        if (creative != null) listener.onBidReceived(event, POBBid(creative.price))
        else listener.onBidFailed(event, StandInAdServer.NO_FILL)
    }
}
