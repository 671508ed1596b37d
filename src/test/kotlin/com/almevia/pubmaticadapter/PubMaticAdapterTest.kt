/*
 * Checks the adapter's answers under Robolectric by driving a Host and comparing the strings it
 * records. Each test initializes, loads through a placement ID of the form profile|adUnit, then
 * acts as the app would (attach, click, show, dismiss, destroy) and asserts on the last events.
 * Every expected string therefore fixes both the order of the callbacks and the exact message
 * text. Prices such as 1.5, 2.25 and 3.0 follow from the creatives in Host.registerLineItems.
 */
package com.almevia.pubmaticadapter

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdSize
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.NativeAd

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PubMaticAdapterTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh activity, Host and
     * latch.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val host = Host(activity)
    private val size = AdSize(320, 50)

    init {
        // Repeating this in every instance is harmless, because register replaces the creative
        // under the same key.
        Host.registerLineItems()
    }

    /**
     * Returns the same host, so a test can chain load once the adapter has answered initialize.
     */
    private fun initialized() = host.apply { initialize(Host.PUBLISHER) }

    @Test
    fun initializeReportsOpenWrapsAnswerAndFailsAtOnceWithoutPublisherId() {
        // Each ID gets its own Host, because a used latch would not wait again. The registered ID
        // succeeds, null fails with the FAILURE status text, and an unknown ID carries OpenWrap's
        // own error message.
        val answers = listOf(Host.PUBLISHER, null, "nobody").map { Host(activity).apply { initialize(it) }.last() }
        assertEquals(
            listOf(
                "init SUCCESS: initialized",
                "init FAILURE: initialization failed",
                "init FAILURE: Unknown publisher ID: nobody"
            ),
            answers
        )
    }

    @Test
    fun bannerReachesTheAuctionWithItsPriceAndReportsImpressionAndClick() {
        initialized().load(AdFormat.BANNER, "12|banner", size)
        assertEquals("12|banner loaded BannerAdView at 1.5", host.last())
        val banner = (host.ad as BannerAdView).view
        // Attaching to a window yields the impression, and the click then follows, so the last two
        // events come in that order.
        activity.setContentView(banner)
        banner.performClick()
        assertEquals(listOf("BANNER impression", "BANNER click"), host.events.takeLast(2))
    }

    @Test
    fun bannerTakesAnyPositiveSizeAndRejectsOthers() {
        // 310x60 is none of POBAdSize's predefined sizes, yet it loads, while a zero width fails
        // with a message that names no format.
        initialized().load(AdFormat.BANNER, "12|banner", AdSize(310, 60))
        assertEquals("12|banner loaded BannerAdView at 1.5", host.last())
        host.load(AdFormat.BANNER, "12|banner", AdSize(0, 50))
        assertEquals("12|banner error: Failed to load PubMatic Ad: invalid ad size.", host.last())
    }

    @Test
    fun noFillIsALoadErrorNamingTheFormat() {
        // The ad unit none is not registered: banner and interstitial report "ad not filled",
        // while native passes on the server's "No ads available" text.
        initialized().load(AdFormat.BANNER, "12|none", size)
        host.load(AdFormat.NATIVE, "12|none")
        host.load(AdFormat.INTERSTITIAL, "12|none")
        assertEquals(
            listOf(
                "12|none error: Failed to load PubMatic banner Ad: ad not filled",
                "12|none error: Failed to load PubMatic native Ad: No ads available",
                "12|none error: Failed to load PubMatic interstitial Ad: ad not filled"
            ),
            host.events.takeLast(3)
        )
    }

    @Test
    fun nativeAdRendersIntoTheAppsViewAndReportsImpressionAndClick() {
        initialized().load(AdFormat.NATIVE, "12|native")
        assertEquals("12|native loaded PubMaticNativeAd at 2.25", host.last())
        val nativeAd = host.ad as NativeAd
        val view = host.nativeAdView(nativeAd)
        host.adapter.prepareViewForInteraction(nativeAd, view)

        assertEquals("Install now", view.adCallToActionView!!.text.toString())
        assertEquals("Trail Runner", view.adTitleView!!.text.toString())
        // The media view is expected to be an ImageView that rendering filled with a drawable.
        assertNotNull((nativeAd.mediaView as ImageView).drawable)
        val appViews = listOf(view.adTitleView, view.adBodyView, view.adCallToActionView, view.adMediaView)
        // The first child of the app's view must be a template holding the app's four views, in
        // the order nativeAdView added them.
        val template = view.getChildAt(0) as ViewGroup
        assertEquals(appViews, List(template.childCount, template::getChildAt))
        // The impression was already recorded at registration, so the title click makes the last
        // two events impression then click.
        view.adTitleView!!.performClick()
        assertEquals(listOf("NATIVE impression", "NATIVE click"), host.events.takeLast(2))
    }

    @Test
    fun interstitialShowsThenReportsImpressionClickAndDismissal() {
        initialized().load(AdFormat.INTERSTITIAL, "12|interstitial")
        assertEquals("12|interstitial loaded PubMaticInterstitialAd at 3.0", host.last())
        (host.ad as PubMaticInterstitialAd).show()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).performClick()
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf("INTERSTITIAL impression", "INTERSTITIAL click", "INTERSTITIAL dismissed"),
            host.events.takeLast(3)
        )
    }

    @Test
    fun badRequestsAreLoadErrorsNamingTheFormat() {
        // An unsupported format gets a prefix without a format name; the cases below name the
        // format in lowercase.
        initialized().load(AdFormat.REWARDED, "12|banner")
        assertEquals("12|banner error: Failed to load PubMatic Ad: Unsupported Ad Format: REWARDED", host.last())
        // "abc" is not a number, "1234" has no bar, and "1234|" has an empty ad unit, which counts
        // as invalid too.
        val reasons = mapOf("abc|unit" to "invalid profile id", "1234" to "invalid ad unit id", "1234|" to "invalid ad unit id")
        for ((placementId, reason) in reasons) {
            for (format in listOf(AdFormat.BANNER, AdFormat.NATIVE, AdFormat.INTERSTITIAL)) {
                host.load(format, placementId, size)
                val name = format.name.lowercase()
                assertEquals("$placementId error: Failed to load PubMatic $name Ad: $reason", host.last())
            }
        }
    }

    @Test
    fun placementIdSplitsAtTheFirstBar() {
        // Splitting at the first bar gives profile 1234 and ad unit "unit|x", whose line item bids
        // 0.5.
        initialized().load(AdFormat.NATIVE, "1234|unit|x")
        assertEquals("1234|unit|x loaded PubMaticNativeAd at 0.5", host.last())
    }

    @Test
    fun destroyAdReleasesEveryHeldAd() {
        initialized().load(AdFormat.BANNER, "12|banner", size)
        val banner: View = (host.ad as BannerAdView).view
        host.load(AdFormat.INTERSTITIAL, "12|interstitial")
        val interstitial = host.ad as PubMaticInterstitialAd
        host.load(AdFormat.NATIVE, "12|native")
        val nativeAd = host.ad as NativeAd
        // Events recorded so far; the released ads must add none to this count.
        val answers = host.events.size

        (host.adapter as PubMaticAdapter).destroyAd()
        banner.performClick()
        // Each released ad is tried once: a banner click, an interstitial show and a fresh native
        // view.
        interstitial.show()
        val view = host.nativeAdView(nativeAd)
        host.adapter.prepareViewForInteraction(nativeAd, view)

        assertEquals(answers, host.events.size)
        // After destroyAd the native ad is not rendered, and the title view stays a direct child
        // of the app's view instead of moving into a template.
        assertEquals("", view.adCallToActionView!!.text.toString())
        assertSame(view, view.adTitleView!!.parent)
    }
}
