/*
 * Tears down a banner controller, releasing its view container and auction runner and clearing
 * per-ad state.
 */
package io.bidmachine.plus.mediation

internal class DestroyCoroutine(private val controller: BannerAdController) {

    operator fun invoke() {
        // This is set first, so a replacement launched later sees Destroyed and returns early.
        controller.state.value = BannerState.Destroyed
        val container = controller.container
        container.host.release()
        container.removeAllViews()
        (controller.auctionRunner as ShowController).destroy()
        controller.winNotified.set(false)
        controller.attempt = null
        controller.job?.cancel()
        controller.job = null
    }

}
