/*
 * Joins a loadable ad with fullscreen presenting for rewarded ads.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.ads.FullscreenAdPresenter

public interface DemandRewardedAdObject : DemandAdObject, FullscreenAdPresenter
