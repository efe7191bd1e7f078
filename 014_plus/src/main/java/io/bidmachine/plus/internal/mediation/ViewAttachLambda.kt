/*
 * Attaches a view to the controller's banner view, then tries to track an impression.
 */
package io.bidmachine.plus.internal.mediation

import android.view.View

private class ViewAttachLambda(val viewController: BannerAdController, val view: View) {

    suspend operator fun invoke() {
        viewController.bannerView.attachView(view)
        viewController.bannerLoader.trackImpressionIfShowing()
    }
}
