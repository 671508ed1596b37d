/*
 * One Host serves as the init, auction and ad listener together, so every answer for every format
 * lands in one ordered events list, and ad holds whichever ad loaded last. The expected order is
 * registerLineItems, then initialize, then load calls, then the app's work on ad. initialize
 * blocks on a one-shot latch until the adapter reports, and a failed load leaves ad unchanged.
 */
package com.almevia.pubmaticadapter

import android.content.Context
import android.widget.Button
import android.widget.TextView

import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.AdSize
import com.almevia.msp.api.NativeAd
import com.almevia.msp.api.NativeAdView
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import com.pubmatic.sdk.common.StandInAdServer

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The host's part, as the example and the tests play it: creates the adapter by its class name,
 * hands in its listeners and prints and records every answer that reaches them.
 */
class Host(private val context: Context) : AdapterInitListener, AuctionBidListener, AdListener {
    /**
     * A copy-on-write list, so answers appended from another thread don't clash with the test
     * reading it.
     */
    val events: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Set only by onAdLoaded, so after a failed load it still holds the previous ad.
     */
    var ad: Any? = null
    /**
     * Built by reflection through the no-argument constructor, the same way the host creates
     * adapters by class name.
     */
    val adapter = Class.forName("com.almevia.pubmaticadapter.PubMaticAdapter")
        .getDeclaredConstructor().newInstance() as AdNetworkAdapter
    /**
     * Counted down once by onComplete; a latch never resets, so only the first initialize on a
     * Host actually waits.
     */
    private val initialized = CountDownLatch(1)

    /** OpenWrap answers on an IO thread, so this waits for the answer. */
    fun initialize(publisherId: String?) {
        // Profile IDs go as one comma-separated string; 12 and 1234 match the profiles used in
        // registerLineItems.
        val parameters = mapOf("pubmatic_publisher_id" to publisherId, "pubmatic_profile_ids" to "12,1234")
        adapter.initialize(InitializationParameters(parameters), this, context)
        // Waits at most five seconds and ignores whether an answer came; a missing answer shows up
        // only as no init event.
        initialized.await(5, TimeUnit.SECONDS)
    }

    /**
     * Passes no bid response and this Host as both auction and ad listener, so load, impression,
     * click and dismissal answers all reach events.
     */
    fun load(format: AdFormat, placementId: String, size: AdSize? = null) =
        adapter.loadAdCreative(null, this, context, AdRequest(format, size), this, placementId, BidderInfo())

    /** The app's native ad layout: title, body and CTA views beside the ad's media view. */
    fun nativeAdView(nativeAd: NativeAd) = NativeAdView(context).apply {
        // The views are added in the order title, body, CTA, media, the order the native test
        // later expects inside the template.
        adTitleView = TextView(context).also(::addView)
        adBodyView = TextView(context).also(::addView)
        adCallToActionView = Button(context).also(::addView)
        // Added only when the ad has a media view; otherwise adMediaView stays null.
        adMediaView = nativeAd.mediaView?.also(::addView)
    }

    /**
     * Throws NoSuchElementException when nothing has been recorded yet.
     */
    fun last() = events.last()

    private fun record(event: String) {
        println("host: $event")
        events += event
    }

    override fun onComplete(adNetwork: AdNetwork, status: AdapterInitStatus, message: String) {
        // With SUCCESS and "initialized" this records "init SUCCESS: initialized", the string the
        // init test compares.
        record("init $status: $message")
        initialized.countDown()
    }

    override fun onAdLoaded(ad: Any, bidderPlacementId: String, price: Double) {
        this.ad = ad
        record("$bidderPlacementId loaded ${ad.javaClass.simpleName} at $price")
    }

    override fun onAdLoadError(bidderPlacementId: String, message: String) =
        record("$bidderPlacementId error: $message")

    override fun onAdImpression(adRequest: AdRequest) = record("${adRequest.adFormat} impression")

    override fun onAdClicked(adRequest: AdRequest) = record("${adRequest.adFormat} click")

    override fun onAdDismissed(adRequest: AdRequest) = record("${adRequest.adFormat} dismissed")

    companion object {
        const val PUBLISHER = "pub-1"

        /** One ad unit a format under profile 12, and ad unit "unit|x" under profile 1234. */
        fun registerLineItems() {
            // Ad unit banner under profile 12 bids 1.5, which a load of "12|banner" reports as its
            // price.
            StandInAdServer.register(PUBLISHER, 12, "banner", StandInAdServer.Creative(1.5, "Spring sale", "", "Shop"))
            StandInAdServer.register(
                PUBLISHER, 12, "native", StandInAdServer.Creative(2.25, "Trail Runner", "A puzzle game", "Install now")
            )
            StandInAdServer.register(
                PUBLISHER, 12, "interstitial", StandInAdServer.Creative(3.0, "Play for free", "", "Play")
            )
            // An ad unit containing a bar, reached through "1234|unit|x", shows that the placement
            // ID is split only at its first bar.
            StandInAdServer.register(PUBLISHER, 1234, "unit|x", StandInAdServer.Creative(0.5, "Unit x", "", "Open"))
        }
    }
}
