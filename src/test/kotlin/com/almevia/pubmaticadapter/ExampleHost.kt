/*
 * Drives one Host through every format in turn: a banner attached and clicked, a native ad
 * rendered into an app view and clicked, an interstitial shown, clicked and dismissed, then a
 * failing banner load and a destroyAd check. Each step reads host.ad right after load, so it
 * relies on the load having answered before load returns.
 */
package com.almevia.pubmaticadapter

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup

import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdSize
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.NativeAd

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The example: does the host's part for one ad of each format. Run it with
 * `mvn -B test -Dtest=ExampleHost`; every line starting with "host:" is an answer of the adapter.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        Host.registerLineItems()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val host = Host(activity)
        host.initialize(Host.PUBLISHER)

        host.load(AdFormat.BANNER, "12|banner", AdSize(320, 50))
        val banner = (host.ad as BannerAdView).view
        activity.setContentView(banner)
        banner.performClick()

        host.load(AdFormat.NATIVE, "12|native")
        val nativeAd = host.ad as NativeAd
        val nativeAdView = host.nativeAdView(nativeAd)
        host.adapter.prepareViewForInteraction(nativeAd, nativeAdView)
        println("example: the app's CTA view shows \"${nativeAdView.adCallToActionView?.text}\"")
        nativeAdView.adTitleView?.performClick()

        host.load(AdFormat.INTERSTITIAL, "12|interstitial")
        (host.ad as PubMaticInterstitialAd).show()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).performClick()
        dialog.dismiss()
        // The dismiss listener runs from a message posted to the main looper, so the looper must
        // be idled before the dismissal is recorded.
        shadowOf(Looper.getMainLooper()).idle()

        // The ad unit after the bar is empty, so this load answers with an error rather than a
        // banner.
        host.load(AdFormat.BANNER, "12|", AdSize(320, 50))

        // Counting events before destroyAd lets the last print show how many answers arrived after
        // it.
        val answers = host.events.size
        (host.adapter as PubMaticAdapter).destroyAd()
        banner.performClick()
        println("example: after destroyAd, a click on the banner gives ${host.events.size - answers} answers")
    }
}
