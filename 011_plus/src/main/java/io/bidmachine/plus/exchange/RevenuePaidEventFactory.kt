/*
 * Holds, as a function value, the mapping from an AdInfo to a RevenuePaid lifecycle event.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object RevenuePaidEventFactory {
    val instance: (AdInfo) -> LifecycleEvent.RevenuePaid = LifecycleEvent::RevenuePaid
}
