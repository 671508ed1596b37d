/*
 * Connects the mediation SDK's adapter contract to PubMatic OpenWrap for banner, native and
 * interstitial ads. initialize reads the publisher id and profile ids, stores the publisher id in
 * a companion field shared by all instances, and starts OpenWrap on an IO coroutine that reports
 * the outcome to the init listener. loadAdCreative routes each request by format. Each loader
 * first runs prepareToLoad to split the placement id, then creates the PubMatic object, keeps it
 * in a field, and forwards load, impression, click and close callbacks to the base-class handlers.
 * For native ads, prepareViewForInteraction works only after a successful load, because it renders
 * the stored PubMatic ad into a template built around the app's view.
 */
package com.almevia.pubmaticadapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.annotation.Keep

import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.NativeAd
import com.almevia.msp.api.NativeAdView
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import com.almevia.msp.util.Logger
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.OpenWrapSDKConfig
import com.pubmatic.sdk.common.OpenWrapSDKInitializer
import com.pubmatic.sdk.common.POBAdSize
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.common.models.POBApplicationInfo
import com.pubmatic.sdk.nativead.POBNativeAd
import com.pubmatic.sdk.nativead.POBNativeAdListener
import com.pubmatic.sdk.nativead.POBNativeAdLoader
import com.pubmatic.sdk.nativead.POBNativeAdLoaderListener
import com.pubmatic.sdk.nativead.datatype.POBNativeTemplateType
import com.pubmatic.sdk.nativead.views.POBNativeAdMediumTemplateView
import com.pubmatic.sdk.openwrap.banner.POBBannerView
import com.pubmatic.sdk.openwrap.core.POBBid
import com.pubmatic.sdk.openwrap.core.POBBidEvent
import com.pubmatic.sdk.openwrap.core.POBBidEventListener
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial

import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

/**
 * One adapter instance holds at most one banner, one native ad and one interstitial at a time,
 * each in its own field. A new load of the same format replaces the reference in that field.
 */
@Keep
class PubMaticAdapter : AdNetworkAdapter() {
    
    private val tagPrefix: String = "[Adapter: PubMatic]"

    /**
     * These references are set when a load starts (banner, interstitial) or succeeds (native), and
     * destroyAd releases them.
     */
    private var bannerAd: POBBannerView? = null
    private var nativeAd: POBNativeAd? = null
    /**
     * This is the listener built for the last successful native load. prepareViewForInteraction
     * needs it to pass to renderAd and registerViewForInteraction.
     */
    private var nativeAdListener: POBNativeAdListener? = null
    private var interstitialAd: POBInterstitial? = null

    /**
     * Destroys and clears every held ad. A second call finds every field null and does nothing.
     */
    fun destroyAd() {
        bannerAd?.destroy(); bannerAd = null
        nativeAd?.destroy(); nativeAd = null; nativeAdListener = null
        interstitialAd?.destroy(); interstitialAd = null
    }

    override fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Context
    ) {
        // The base class is called before any parameter checks, so it runs even when
        // initialization then fails.
        super.initialize(initParams, adapterInitListener, context)

        // Read the network parameters
        val pubId = initParams.parameters["pubmatic_publisher_id"] as? String
        // Accepts a comma-separated string such as "100,abc,200", which becomes [100, 200].
        // Entries that are not plain integers are dropped, and entries are not trimmed, so " 200"
        // is dropped too. A missing or non-string value gives an empty list.
        val profileIds = (initParams.parameters["pubmatic_profile_ids"] as? String)
            ?.split(',')
            ?.mapNotNull { it.toIntOrNull() } ?: emptyList()

        // A missing, non-string or empty publisher id reports FAILURE right away and returns. The
        // OpenWrap SDK is not started, and the companion publisherId keeps any earlier value.
        if (pubId.isNullOrEmpty()) {
            Logger.info("$tagPrefix initialize failed: Publisher ID not found")
            adapterInitListener.onComplete(
                AdNetwork.PubMatic,
                AdapterInitStatus.FAILURE,
                AdapterInitStatus.FAILURE.message
            )
            return
        }
        // Set synchronously, before the OpenWrap init below finishes, so prepareToLoad can succeed
        // while the SDK is still initializing.
        publisherId = pubId

        // Init on IO thread
        CoroutineScope(Dispatchers.IO).launch {
            val config = OpenWrapSDKConfig
                .Builder(pubId, profileIds)
                .build()

            // The listener reports SUCCESS or FAILURE to the mediation layer. On failure it passes
            // on PubMatic's own error message.
            OpenWrapSDK.initialize(
                context,
                config,
                object : OpenWrapSDKInitializer.Listener {
                    override fun onFailure(error: POBError) {
                        Logger.info("PubMatic init failed: $error")
                        adapterInitListener.onComplete(
                            AdNetwork.PubMatic,
                            AdapterInitStatus.FAILURE,
                            error.errorMessage
                        )
                    }
                    override fun onSuccess() {
                        adapterInitListener.onComplete(
                            AdNetwork.PubMatic,
                            AdapterInitStatus.SUCCESS,
                            AdapterInitStatus.SUCCESS.message
                        )
                    }
                }
            )

            // The store URL is built from the app's package name. runCatching turns a malformed
            // URL into null, and then no application info is set.
            val appUrl = runCatching {
                URL("https://play.google.com/store/apps/details?id=${context.packageName}")
            }.getOrNull()
            if (appUrl != null) {
                val appInfo = POBApplicationInfo().apply {
                    setStoreURL(appUrl)
                }
                // This runs right after OpenWrapSDK.initialize returns, not inside onSuccess, so
                // it does not wait for the init result.
                OpenWrapSDK.setApplicationInfo(appInfo)
            }
        }
    }

    override fun loadAdCreative(
        bidResponse: BidResponse?,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String,
        bidderInfo: BidderInfo
    ) {
        super.loadAdCreative(
            bidResponse,
            auctionBidListener,
            context,
            adRequest,
            adListener,
            bidderPlacementId,
            bidderInfo
        )
        // Each supported format has its own loader. Any other format goes straight to
        // handleAdLoadError, with the format named in the message.
        when (adRequest.adFormat) {
            AdFormat.BANNER -> loadBannerAd(
                context, bidderPlacementId, auctionBidListener, adRequest, adListener
            )
            AdFormat.NATIVE -> loadNativeAd(
                context, bidderPlacementId, auctionBidListener, adRequest, adListener
            )
            AdFormat.INTERSTITIAL -> loadInterstitialAd(
                context, bidderPlacementId, auctionBidListener, adRequest, adListener
            )
            else -> handleAdLoadError(
                auctionBidListener,
                bidderPlacementId,
                "Failed to load PubMatic Ad: Unsupported Ad Format: ${adRequest.adFormat}"
            )
        }
    }

    private fun loadBannerAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        Logger.info("$tagPrefix start to load pubmatic banner ads: $bidderPlacementId")

        // prepareToLoad throws IllegalArgumentException when the publisher id, profile id or ad
        // unit is invalid. Its message is added to the load error, and nothing is created.
        val result = runCatching { prepareToLoad(bidderPlacementId) }
        result.onFailure {
            handleAdLoadError(
                auctionBidListener, bidderPlacementId, "Failed to load PubMatic banner Ad: ${it.message}"
            )
            return
        }

		val (publisherId, profileId, adUnitId) = result.getOrThrow()

        // The three standard sizes map to PubMatic constants. Any other positive size becomes a
        // custom POBAdSize, so 320x100 gives POBAdSize(320, 100). A zero or negative side, or no
        // size at all, gives null.
        val adSize = adRequest.adSize?.let {
            when {
                it.width == 320 && it.height == 50  -> POBAdSize.BANNER_SIZE_320x50
                it.width == 300 && it.height == 250 -> POBAdSize.BANNER_SIZE_300x250
                it.width == 728 && it.height == 90  -> POBAdSize.BANNER_SIZE_728x90
                it.width > 0 && it.height > 0       -> POBAdSize(it.width, it.height)
                else -> null
            }
        }
        if (adSize == null) {
            handleAdLoadError(
                auctionBidListener, bidderPlacementId, "Failed to load PubMatic Ad: invalid ad size."
            )
            return
        }

        // The callbacks capture this request's listeners, so a later load with a new listener
        // object does not redirect these events.
        val bannerAdListener = object : POBBannerView.POBBannerViewListener() {
            override fun onAdReceived(view: POBBannerView) {
                Logger.info("$tagPrefix successfully loaded pubmatic banner ads ...")
                // bidderPlacementId is passed for both id arguments. When the view carries no bid,
                // the reported price is 0.0.
                handleAdLoaded(
                    BannerAdView(view, this@PubMaticAdapter),
                    auctionBidListener,
                    bidderPlacementId,
                    bidderPlacementId,
                    view.bid?.price ?: 0.0
                )
            }

            // The message says "ad not filled" whatever the error is. The PubMatic error code
            // appears only in the log.
            override fun onAdFailed(view: POBBannerView, error: POBError) {
                Logger.info("$tagPrefix failed to load pubmatic banner ads ...${error.errorCode}")
                handleAdLoadError(
                    auctionBidListener, bidderPlacementId, "Failed to load PubMatic banner Ad: ad not filled"
                )
            }

            override fun onAdImpression(view: POBBannerView) {
                this@PubMaticAdapter.handleAdImpression(adListener, adRequest)
            }

            override fun onAdClicked(view: POBBannerView) {
                this@PubMaticAdapter.handleAdClicked(adListener, adRequest)
            }
        }

        // Create and load the banner ad
        POBBannerView(
            context,
            publisherId,
            profileId,
            adUnitId,
            arrayOf(adSize)
        ).also { bannerAd = it }.apply {
            // Auto-refresh is paused and the listener is attached before loadAd, so the first
            // load's callbacks reach bannerAdListener.
            pauseAutoRefresh()
            setListener(bannerAdListener)
            loadAd()
        }
    }

    private fun loadNativeAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        Logger.info("$tagPrefix start to load pubmatic native ads: $bidderPlacementId")

        val result = runCatching { prepareToLoad(bidderPlacementId) }
        result.onFailure {
            handleAdLoadError(
                auctionBidListener, bidderPlacementId, "Failed to load PubMatic native Ad: ${it.message}"
            )
            return
        }

		val (publisherId, profileId, adUnitId) = result.getOrThrow()

        // This listener is not attached during loading. It is stored on the adapter in
        // onAdReceived and given to the SDK only in prepareViewForInteraction.
        val nativeAdListener = object : POBNativeAdListener {

            // The rendering, leaving, open and close events are ignored. Only impressions and the
            // two click variants reach the base class.
            override fun onNativeAdRendered(nativeAd: POBNativeAd) {}
            override fun onNativeAdRenderingFailed(nativeAd: POBNativeAd, error: POBError) {}
            override fun onNativeAdImpression(nativeAd: POBNativeAd) {
                this@PubMaticAdapter.handleAdImpression(adListener, adRequest)
            }
            override fun onNativeAdClicked(nativeAd: POBNativeAd) {
                this@PubMaticAdapter.handleAdClicked(adListener, adRequest)
            }
            override fun onNativeAdClicked(nativeAd: POBNativeAd, assetId: String) {
                this@PubMaticAdapter.handleAdClicked(adListener, adRequest)
            }
            override fun onNativeAdLeavingApplication(nativeAd: POBNativeAd) {}
            override fun onNativeAdOpened(nativeAd: POBNativeAd) {}
            override fun onNativeAdClosed(nativeAd: POBNativeAd) {}
        }
		
        val adLoader = POBNativeAdLoader(
            context, publisherId, profileId, adUnitId, POBNativeTemplateType.MEDIUM,
        )

        // A single object listens for both bid events and load results, so the price saved in
        // onBidReceived is still there when onAdReceived reports it.
        val adLoaderListener = object : POBBidEventListener, POBNativeAdLoaderListener {
            private var price: Double = 0.0

            // Whether the bid arrives or fails, proceedToLoadAd is called, so loading continues
            // either way. After a failed bid the price stays 0.0.
            override fun onBidReceived(event: POBBidEvent, bid: POBBid) {
                price = bid.price
                event.proceedToLoadAd()
            }

            override fun onBidFailed(event: POBBidEvent, error: POBError) {
                event.proceedToLoadAd()
            }

			// POBNativeAdLoaderListener
            override fun onAdReceived(adLoader: POBNativeAdLoader, nativeAd: POBNativeAd) {
                Logger.info("$tagPrefix successfully loaded pubmatic native ads ...")
                // The PubMatic ad and its listener are saved for prepareViewForInteraction. The
                // local nativeAd declared below is the mediation wrapper, and it shadows the
                // callback parameter.
                this@PubMaticAdapter.nativeAd = nativeAd
                this@PubMaticAdapter.nativeAdListener = nativeAdListener

				// This ImageView becomes the wrapper's mediaView. prepareViewForInteraction later
				// uses it as the template's main image.
				val mediaView = ImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }
                val nativeAd = PubMaticNativeAd.Builder(this@PubMaticAdapter)
                    .mediaView(mediaView)
                    .build()
                this@PubMaticAdapter.handleAdLoaded(
                    nativeAd,
                    auctionBidListener,
                    bidderPlacementId,
                    bidderPlacementId,
                    price
                )
            }

            override fun onFailedToLoad(adLoader: POBNativeAdLoader, error: POBError) {
                Logger.info("$tagPrefix failed to load pubmatic native ads ...${error.errorCode}")
                this@PubMaticAdapter.handleAdLoadError(
                    auctionBidListener, bidderPlacementId, "Failed to load PubMatic native Ad: ${error.errorMessage}"
                )
            }
        }
        // Both listeners are the same object and are attached before loadAd, so bid and load
        // events go to one price holder.
        adLoader.setBidEventListener(adLoaderListener)
		adLoader.setAdLoaderListener(adLoaderListener)
        adLoader.loadAd()
    }
	
    private fun loadInterstitialAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener
    ) {
        Logger.info("$tagPrefix start to load pubmatic interstitial ads: $bidderPlacementId")

        val result = runCatching { prepareToLoad(bidderPlacementId) }
        result.onFailure {
            handleAdLoadError(
                auctionBidListener, bidderPlacementId, "Failed to load PubMatic interstitial Ad: ${it.message}"
            )
            return
        }

        val (publisherId, profileId, adUnitId) = result.getOrThrow()

		// Load failures are reported as "ad not filled" whatever the PubMatic error, and
		// onAdClosed becomes handleAdDismissed. Impression and click events follow the same path
		// as the banner's.
		val interstitialAdListener = object : POBInterstitial.POBInterstitialListener() {
            override fun onAdFailedToLoad(ad: POBInterstitial, error: POBError) {
                Logger.info("$tagPrefix failed to load pubmatic interstitial ads ...${error.errorCode}")
                handleAdLoadError(
                    auctionBidListener, bidderPlacementId, "Failed to load PubMatic interstitial Ad: ad not filled"
                )
            }

            override fun onAdReceived(ad: POBInterstitial) {
                Logger.info("$tagPrefix successfully loaded pubmatic interstitial ads ...")
                handleAdLoaded(
                    PubMaticInterstitialAd(this@PubMaticAdapter, ad),
                    auctionBidListener,
                    bidderPlacementId,
                    bidderPlacementId,
                    ad.bid?.price ?: 0.0
                )
            }

            override fun onAdImpression(ad: POBInterstitial) {
                this@PubMaticAdapter.handleAdImpression(adListener, adRequest)
            }

            override fun onAdClicked(ad: POBInterstitial) {
                this@PubMaticAdapter.handleAdClicked(adListener, adRequest)
            }

            override fun onAdClosed(ad: POBInterstitial) {
                this@PubMaticAdapter.handleAdDismissed(adListener, adRequest)
            }
        }

        POBInterstitial(
            context,
            publisherId,
            profileId,
            adUnitId
        ).also {
            // The interstitial is stored and its listener attached before loadAd, so destroyAd can
            // release it even while the load is still in progress.
            interstitialAd = it
			it.setListener(interstitialAdListener)
            it.loadAd()
		}
    }

	companion object {
		/**
		 * This field is shared by every PubMaticAdapter instance. The latest initialize call with
		 * a non-empty id sets it, and prepareToLoad reads it.
		 */
		private var publisherId: String? = null
	}

    /**
     * Expects a placement id of the form "profile|adUnit". "1234|home" gives (pubId, 1234,
     * "home"). Because of limit = 2, "1234|a|b" keeps "a|b" as the ad unit. "1234", "1234|" and
     * "abc|home" all throw.
     */
    private fun prepareToLoad(bidderPlacementId: String): Triple<String, Int, String> {
        val pubId = publisherId
        if (pubId.isNullOrEmpty()) {
            throw IllegalArgumentException("invalid publisher id")
        }

        val parts = bidderPlacementId.split('|', limit = 2)

        val profileId = parts.first().toIntOrNull()
            ?: throw IllegalArgumentException("invalid profile id")

        val adUnitId = parts.getOrNull(1)
            ?.takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException("invalid ad unit id")

        return Triple(pubId, profileId, adUnitId)
    }

    override fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any) {
        // The method returns silently unless the view is a NativeAdView and a native ad and its
        // listener were stored by a successful load.
        if (nativeAdView !is NativeAdView) return

        // The ad that is rendered is the stored PubMatic ad. Only mediaView is taken from the
        // nativeAd parameter.
        val ad = this.nativeAd ?: return
        val adListener = this.nativeAdListener ?: return

        // Utils.moveChildren moves the app view's existing children into this template, and the
        // template is then added back to nativeAdView.
        val templateView = POBNativeAdMediumTemplateView(nativeAdView.context, null)
        // Move the existing child views into the PubMatic template view
        Utils.moveChildren(nativeAdView, templateView)

        // The app's title and body views become the template's text slots. No icon is set. A new
        // Button takes the CTA, and the text rendered into it is copied onto the app's own CTA
        // view after renderAd.
        templateView.iconImage = null
        templateView.title = nativeAdView.adTitleView
        templateView.description = nativeAdView.adBodyView
        templateView.cta = Button(templateView.context)
        // The main image is used only if the wrapper's mediaView is an ImageView; otherwise it is
        // null.
        templateView.mainImage = nativeAd.mediaView as? ImageView

        // Render the ad into the template view
        ad.renderAd(templateView, adListener)
		nativeAdView.adCallToActionView?.let {
            it.text = templateView.cta?.text // Copy the rendered CTA text
        }
		nativeAdView.addView(templateView)

        // listOfNotNull keeps only the app views that exist. All of them are registered as
        // clickable on the template view with the same native listener.
        val clickableViews: List<View> = listOfNotNull(
            nativeAdView.adTitleView,
            nativeAdView.adBodyView,
            nativeAdView.advertiserView,
            nativeAdView.adCallToActionView,
            nativeAdView.adMediaView
        )

        ad.registerViewForInteraction(templateView, clickableViews, adListener)
    }
}
