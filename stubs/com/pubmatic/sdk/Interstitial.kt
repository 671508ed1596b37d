// Stand-in for PubMatic's OpenWrap SDK (com.pubmatic.sdk.openwrap.interstitial): only what the adapter calls.
package com.pubmatic.sdk.openwrap.interstitial

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.common.StandInAdServer
import com.pubmatic.sdk.openwrap.core.POBBid

/** Shows the creative in a Dialog, so it needs an Activity as its context. */
class POBInterstitial(
    private val context: Context,
    private val publisherId: String,
    private val profileId: Int,
    private val adUnitId: String
) {
    abstract class POBInterstitialListener {
        open fun onAdReceived(ad: POBInterstitial) {}
        open fun onAdFailedToLoad(ad: POBInterstitial, error: POBError) {}
        open fun onAdImpression(ad: POBInterstitial) {}
        open fun onAdClicked(ad: POBInterstitial) {}
        open fun onAdClosed(ad: POBInterstitial) {}
    }

    var bid: POBBid? = null
        private set
    private var creative: StandInAdServer.Creative? = null
    private var listener: POBInterstitialListener? = null
    private var dialog: Dialog? = null

    fun setListener(listener: POBInterstitialListener) {
        this.listener = listener
    }

    /**
     * Answers before returning, using registered line items only, whereas OpenWrap's own loadAd
     * requests the ad over the network and answers later.
     */
    fun loadAd() {
        val creative = StandInAdServer.find(publisherId, profileId, adUnitId)
        this.creative = creative
        if (creative == null) {
            listener?.onAdFailedToLoad(this, StandInAdServer.NO_FILL)
            return
        }
        bid = POBBid(creative.price)
        listener?.onAdReceived(this)
    }

    fun show() {
        val creative = creative ?: return
        dialog = Dialog(context).apply {
            setContentView(TextView(context).apply {
                text = creative.title
                setOnClickListener { listener?.onAdClicked(this@POBInterstitial) }
            })
            setOnDismissListener { listener?.onAdClosed(this@POBInterstitial) }
            show()
        }
        listener?.onAdImpression(this)
    }

    fun destroy() {
        listener = null
        dialog?.dismiss()
        dialog = null
    }
}
