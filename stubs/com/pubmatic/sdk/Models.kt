// Stand-in for PubMatic's OpenWrap SDK (com.pubmatic.sdk.common.models): only what the adapter calls.
package com.pubmatic.sdk.common.models

import java.net.URL

class POBApplicationInfo {
    private var storeURL: URL? = null

    fun setStoreURL(url: URL) {
        storeURL = url
    }
}
