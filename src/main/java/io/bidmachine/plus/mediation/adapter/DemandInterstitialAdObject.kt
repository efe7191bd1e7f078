/*
 * Joins a loadable ad with fullscreen presenting for interstitial ads.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.ads.FullscreenAdPresenter

public interface DemandInterstitialAdObject : DemandAdObject, FullscreenAdPresenter
