/*
 * Holds, as a function value, the mapping from an AdInfo to an Impression lifecycle event.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object RewardedImpressionEventFactory {
    val instance: (AdInfo) -> LifecycleEvent.Impression = LifecycleEvent::Impression
}
