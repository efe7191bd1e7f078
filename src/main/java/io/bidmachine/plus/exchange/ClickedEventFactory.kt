/*
 * A function object that wraps ad info into a Clicked lifecycle event, for code that expects an
 * (AdInfo) -> event function.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object ClickedEventFactory : (AdInfo) -> LifecycleEvent.Clicked {
    override fun invoke(info: AdInfo) = LifecycleEvent.Clicked(info)
}
