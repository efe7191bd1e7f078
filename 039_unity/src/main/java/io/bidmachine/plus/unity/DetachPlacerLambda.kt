/*
 * This is a suspending wrapper that only detaches the banner placer when invoked.
 */
package io.bidmachine.plus.unity

import io.bidmachine.plus.internal.unity.BannerAdPlacer

internal class DetachPlacerLambda(private val placer: BannerAdPlacer) {

    suspend operator fun invoke() {
        placer.detach()
    }
}
