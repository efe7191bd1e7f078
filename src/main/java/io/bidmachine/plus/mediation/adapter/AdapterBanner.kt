/*
 * Extends the ad-object contract with a banner's view and size, both nullable.
 */
package io.bidmachine.plus.mediation.adapter

import android.view.View
import io.bidmachine.plus.BannerAdSize

interface AdapterBanner : AdapterAdObject {

    val view: View?
    val size: BannerAdSize?

}
