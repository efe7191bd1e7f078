/*
 * Holds, as a function value, the mapping from an AdInfo to an Expired lifecycle event.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object RewardedExpiredEventFactory {
    val instance: (AdInfo) -> LifecycleEvent.Expired = LifecycleEvent::Expired
}
