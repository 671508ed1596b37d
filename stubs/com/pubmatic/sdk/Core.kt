// Stand-in for PubMatic's OpenWrap SDK (com.pubmatic.sdk.openwrap.core): only what the adapter calls.
package com.pubmatic.sdk.openwrap.core

import com.pubmatic.sdk.common.POBError

class POBBid(val price: Double)

interface POBBidEvent {
    fun proceedToLoadAd()
}

interface POBBidEventListener {
    fun onBidReceived(event: POBBidEvent, bid: POBBid)
    fun onBidFailed(event: POBBidEvent, error: POBError)
}
