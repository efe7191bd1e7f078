/*
 * Function object that wraps an AdInfo in a new Clicked lifecycle event each time it is invoked.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object ClickedEventFactory : Function1<AdInfo, LifecycleEvent.Clicked> {

    override fun invoke(info: AdInfo): LifecycleEvent.Clicked {
        return LifecycleEvent.Clicked(info)
    }
}
