/*
 * Holds, as a function value, the mapping from an AdInfo to a Clicked lifecycle event.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object ClickedEventFactory {
    val instance: (AdInfo) -> LifecycleEvent.Clicked = LifecycleEvent::Clicked
}
