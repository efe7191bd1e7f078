/*
 * Defines the set of ad lifecycle events. Most events carry the AdInfo they concern, and failure
 * or reward events also carry an error or Reward. Because the interface is sealed,
 * LifecycleEventDispatcher can map every subtype in one when, and any new subtype needs a matching
 * branch there.
 */
package io.bidmachine.plus.internal.ads.lifecycle

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.Reward
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi

@InternalBidMachineApi
public sealed interface LifecycleEvent {

    /**
     * No listener callback exists for this event, so the dispatcher ignores it.
     */
    @InternalBidMachineApi
    public data class RequestSuccess(val adInfo: AdInfo) : LifecycleEvent

    /**
     * This failure happens before any ad exists, so there is no AdInfo, and the dispatcher reports
     * it as onAdLoadFailed with null.
     */
    @InternalBidMachineApi
    public data class RequestFailed(val error: BidMachineError) : LifecycleEvent

    @InternalBidMachineApi
    public data class Loaded(val adInfo: AdInfo) : LifecycleEvent

    /**
     * A better ad replaced the loaded one: oldAdInfo is the replaced ad, newAdInfo the one now
     * loaded.
     */
    @InternalBidMachineApi
    public data class LoadUpgraded(
        val oldAdInfo: AdInfo,
        val newAdInfo: AdInfo,
    ) : LifecycleEvent

    /**
     * adInfo is nullable, so a load failure may be reported without the ad it concerns.
     */
    @InternalBidMachineApi
    public data class LoadFailed(
        val adInfo: AdInfo?,
        val error: BidMachineError,
    ) : LifecycleEvent

    @InternalBidMachineApi
    public data class Impression(val adInfo: AdInfo) : LifecycleEvent

    @InternalBidMachineApi
    public data class ShowFailed(
        val adInfo: AdInfo?,
        val error: BidMachineError,
    ) : LifecycleEvent

    @InternalBidMachineApi
    public data class Closed(val adInfo: AdInfo) : LifecycleEvent

    @InternalBidMachineApi
    public data class Clicked(val adInfo: AdInfo) : LifecycleEvent

    @InternalBidMachineApi
    public data class RevenuePaid(val adInfo: AdInfo) : LifecycleEvent

    /**
     * reward may be null and is passed to onAdRewarded unchanged.
     */
    @InternalBidMachineApi
    public data class Rewarded(
        val adInfo: AdInfo,
        val reward: Reward?,
    ) : LifecycleEvent

    @InternalBidMachineApi
    public data class Expired(val adInfo: AdInfo) : LifecycleEvent
}
