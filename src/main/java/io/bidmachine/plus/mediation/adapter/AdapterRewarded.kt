/*
 * Rewarded adapter contract with the same two supertypes as AdapterInterstitial, adding no
 * members.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.ads.FullscreenAdPresenter

interface AdapterRewarded : AdapterAdObject, FullscreenAdPresenter
