/*
 * Reports whether the banner counts as presented: true only in the Loading or Displayed state, and
 * false for every other state.
 */
package io.bidmachine.plus.mediation

class IsPresentedFunction(private val controller: BannerAdController) : () -> Boolean {

    override fun invoke(): Boolean = when (controller.state.value) {
        BannerState.Created, BannerState.Loaded, BannerState.DisplayingFailed,
        BannerState.LoadFailed, BannerState.NoFill, BannerState.Destroyed -> false

        BannerState.Loading, BannerState.Displayed -> true
    }
}
