// Stand-in for PubMatic's OpenWrap SDK (com.pubmatic.sdk.common) and its ad server: only what the adapter
// calls. Ads come from line items that the example or the tests register on StandInAdServer.
package com.pubmatic.sdk.common

import android.content.Context
import com.pubmatic.sdk.common.models.POBApplicationInfo

/** The ad server: a line item (publisher ID, profile ID, ad unit ID) serves its creative. */
object StandInAdServer {
    class Creative(val price: Double, val title: String, val body: String, val cta: String)

    val NO_FILL = POBError(1002, "No ads available")

    private val lineItems = mutableMapOf<Triple<String, Int, String>, Creative>()

    @Synchronized
    fun register(publisherId: String, profileId: Int, adUnitId: String, creative: Creative) {
        lineItems[Triple(publisherId, profileId, adUnitId)] = creative
    }

    @Synchronized
    fun hasPublisher(publisherId: String) = lineItems.keys.any { it.first == publisherId }

    @Synchronized
    fun find(publisherId: String, profileId: Int, adUnitId: String) = lineItems[Triple(publisherId, profileId, adUnitId)]
}

data class POBError(val errorCode: Int, val errorMessage: String)

class POBAdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER_SIZE_320x50 = POBAdSize(320, 50)
        val BANNER_SIZE_300x250 = POBAdSize(300, 250)
        val BANNER_SIZE_728x90 = POBAdSize(728, 90)
    }
}

class OpenWrapSDKConfig private constructor(val publisherId: String, val profileIds: List<Int>) {
    class Builder(private val publisherId: String, private val profileIds: List<Int>) {
        fun build() = OpenWrapSDKConfig(publisherId, profileIds)
    }
}

interface OpenWrapSDKInitializer {
    interface Listener {
        fun onSuccess()
        fun onFailure(error: POBError)
    }
}

object OpenWrapSDK {
    private var applicationInfo: POBApplicationInfo? = null

    /** Succeeds when the ad server has a line item for the publisher. */
    fun initialize(context: Context, config: OpenWrapSDKConfig, listener: OpenWrapSDKInitializer.Listener) {
        // Answers on the calling thread before returning, whereas OpenWrap's own initialize
        // completes later.
        if (StandInAdServer.hasPublisher(config.publisherId)) listener.onSuccess()
        else listener.onFailure(POBError(1001, "Unknown publisher ID: ${config.publisherId}"))
    }

    fun setApplicationInfo(appInfo: POBApplicationInfo) {
        // The value is only stored and never read here, while OpenWrap sends the app info with its
        // ad requests.
        applicationInfo = appInfo
    }
}
