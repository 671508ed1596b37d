// Stand-in for the host mediation SDK's adapter API (com.almevia.msp.adapter): only what the adapter calls.
package com.almevia.msp.adapter

import android.content.Context
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.NativeAd
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

enum class AdNetwork { PubMatic }

enum class AdapterInitStatus(val message: String) {
    SUCCESS("initialized"),
    FAILURE("initialization failed")
}

interface AdapterInitListener {
    fun onComplete(adNetwork: AdNetwork, status: AdapterInitStatus, message: String)
}

class InitializationParameters(val parameters: Map<String, Any?>)

/**
 * The base of every network adapter; the host creates one by its class name and calls the open
 * members. The handle* members pass the adapter's answers on to the host's listeners.
 */
open class AdNetworkAdapter {
    open fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Context
    ) {}

    open fun loadAdCreative(
        bidResponse: BidResponse?,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String,
        bidderInfo: BidderInfo
    ) {}

    open fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any) {}

    fun handleAdLoaded(
        ad: Any,
        auctionBidListener: AuctionBidListener,
        bidderPlacementId: String,
        adUnitId: String,
        price: Double
    ) = auctionBidListener.onAdLoaded(ad, bidderPlacementId, price)

    fun handleAdLoadError(auctionBidListener: AuctionBidListener, bidderPlacementId: String, message: String) =
        auctionBidListener.onAdLoadError(bidderPlacementId, message)

    fun handleAdImpression(adListener: AdListener, adRequest: AdRequest) = adListener.onAdImpression(adRequest)

    fun handleAdClicked(adListener: AdListener, adRequest: AdRequest) = adListener.onAdClicked(adRequest)

    fun handleAdDismissed(adListener: AdListener, adRequest: AdRequest) = adListener.onAdDismissed(adRequest)
}
