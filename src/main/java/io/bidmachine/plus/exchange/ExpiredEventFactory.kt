/*
 * A function object that wraps ad info into an Expired lifecycle event, for code that expects an
 * (AdInfo) -> event function.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object ExpiredEventFactory : (AdInfo) -> LifecycleEvent.Expired {
    override fun invoke(info: AdInfo) = LifecycleEvent.Expired(info)
}
