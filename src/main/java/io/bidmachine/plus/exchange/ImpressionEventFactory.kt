/*
 * A function object that wraps ad info into an Impression lifecycle event, for code that expects
 * an (AdInfo) -> event function.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object ImpressionEventFactory : (AdInfo) -> LifecycleEvent.Impression {
    override fun invoke(info: AdInfo) = LifecycleEvent.Impression(info)
}
