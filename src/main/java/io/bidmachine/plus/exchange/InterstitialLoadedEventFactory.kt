/*
 * Holds, as a function value, the mapping from an AdInfo to a Loaded lifecycle event.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object InterstitialLoadedEventFactory {
    val instance: (AdInfo) -> LifecycleEvent.Loaded = LifecycleEvent::Loaded
}
