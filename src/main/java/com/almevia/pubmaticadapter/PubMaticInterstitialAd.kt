/*
 * Pairs the adapter with an OpenWrap interstitial; show() forwards directly, adding no state or
 * checks.
 */
package com.almevia.pubmaticadapter

import com.almevia.msp.adapter.AdNetworkAdapter

import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial

/**
 * The host's interstitial ad for PubMatic: showing it shows the loaded OpenWrap interstitial.
 */
class PubMaticInterstitialAd(
    val adapter: AdNetworkAdapter,
    private val ad: POBInterstitial
) {
    fun show() = ad.show()
}
