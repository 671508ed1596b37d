/*
 * Only Builder can create it; the builder keeps an optional media view, null unless mediaView() is
 * called, and build() hands it with the adapter to the NativeAd base.
 */
package com.almevia.pubmaticadapter

import android.view.View

import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.api.NativeAd

/**
 * The host's native ad for PubMatic. The adapter renders the loaded ad into the app's view, so
 * this only carries the adapter and the media view.
 */
class PubMaticNativeAd private constructor(
    adapter: AdNetworkAdapter,
    mediaView: View?
) : NativeAd(adapter, mediaView) {

    class Builder(private val adapter: AdNetworkAdapter) {
        private var mediaView: View? = null

        fun mediaView(view: View) = apply { mediaView = view }

        fun build() = PubMaticNativeAd(adapter, mediaView)
    }
}
