/*
 * Builds a LifecycleEvent.Expired from an AdInfo; usable wherever an (AdInfo) -> Expired function
 * is expected.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object ExpiredEventFactory2 : (AdInfo) -> LifecycleEvent.Expired {
    override fun invoke(info: AdInfo): LifecycleEvent.Expired {
        return LifecycleEvent.Expired(info)
    }
}
