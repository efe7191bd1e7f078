/*
 * A banner ad that exposes its view and its size, either of which may be null.
 */
package io.bidmachine.plus.mediation.adapter

import android.view.View
import io.bidmachine.plus.BannerAdSize

public interface DemandBannerAdObject : DemandAdObject {

    public fun getView(): View?
    public fun getSize(): BannerAdSize?

}
