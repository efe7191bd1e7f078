/*
 * Holds, as a function value, the mapping from an AdInfo to a Closed lifecycle event.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object RewardedClosedEventFactory {
    val instance: (AdInfo) -> LifecycleEvent.Closed = LifecycleEvent::Closed
}
