/*
 * Builds a LifecycleEvent.Clicked from an AdInfo; usable wherever an (AdInfo) -> Clicked function
 * is expected.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object ClickedEventFactory2 : (AdInfo) -> LifecycleEvent.Clicked {
    override fun invoke(info: AdInfo): LifecycleEvent.Clicked {
        return LifecycleEvent.Clicked(info)
    }
}
