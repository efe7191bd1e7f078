package io.bidmachine.plus.internal.unity.di

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.unity.BannerAdPlacer

/**
 * What one positioned banner needs: the placer that shows it over the activity.
 */
@InternalBidMachineApi
internal interface BannerComponent {
    /**
     * The placer is all a positioned banner takes from this component.
     */
    val placer: BannerAdPlacer
}
