/*
 * Interstitial adapter contract that joins the ad-object interface with fullscreen presentation,
 * adding no members.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.ads.FullscreenAdPresenter

interface AdapterInterstitial : AdapterAdObject, FullscreenAdPresenter
