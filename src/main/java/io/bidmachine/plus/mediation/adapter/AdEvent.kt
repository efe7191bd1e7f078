/*
 * Events published on an AdEventFlow during loading, showing and interaction. Most carry the
 * FilledAd involved, the failure events carry a Throwable, and OnReward carries a nullable Reward.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.Reward
import io.bidmachine.plus.mediation.ads.FilledAd

internal interface AdEvent {
    /**
     * awaitFill treats this event and LoadFailed as the end of a load attempt.
     */
    class Fill(val ad: FilledAd) : AdEvent

    class Expired(val ad: FilledAd) : AdEvent

    class LoadFailed(val cause: Throwable) : AdEvent

    class Shown(val ad: FilledAd) : AdEvent

    class ShowFailed(val cause: Throwable) : AdEvent

    class Clicked(val ad: FilledAd) : AdEvent

    class Closed(val ad: FilledAd) : AdEvent

    class PaidRevenue(val ad: FilledAd) : AdEvent

    class OnReward(val ad: FilledAd, val reward: Reward?) : AdEvent
}
