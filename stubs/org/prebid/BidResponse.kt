// Stand-in for Prebid's bid response, which the adapter only passes on.
package org.prebid.mobile.rendering.bidding.data.bid

class BidResponse
