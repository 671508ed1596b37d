// Stand-in for the host mediation SDK's auction types (com.almevia.msp.auction): only what the adapter calls.
package com.almevia.msp.auction

interface AuctionBidListener {
    fun onAdLoaded(ad: Any, bidderPlacementId: String, price: Double)
    fun onAdLoadError(bidderPlacementId: String, message: String)
}

class BidderInfo
