// Stand-in for PubMatic's OpenWrap SDK (com.pubmatic.sdk.nativead.views): only what the adapter calls.
package com.pubmatic.sdk.nativead.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/** The views that POBNativeAd.renderAd writes the creative into. */
class POBNativeAdMediumTemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var iconImage: ImageView? = null
    var title: TextView? = null
    var description: TextView? = null
    var cta: Button? = null
    var mainImage: ImageView? = null
}
