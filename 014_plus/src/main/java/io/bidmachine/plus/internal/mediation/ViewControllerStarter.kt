/*
 * Callable wrapper that starts the given banner controller's showing process.
 */
package io.bidmachine.plus.internal.mediation

private class ViewControllerStarter(private val viewController: BannerAdController) {

    suspend operator fun invoke() {
        viewController.startShowing()
    }
}
