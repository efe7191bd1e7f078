/*
 * Cancels the controller's show job, then removes every child view from the banner container.
 */
package io.bidmachine.plus.internal.mediation

import android.view.ViewGroup

private class ViewContainerClearer(private val viewController: BannerAdController) {

    suspend operator fun invoke() {
        viewController.showJob?.cancel()
        (viewController.bannerView as ViewGroup).removeAllViews()
    }
}
