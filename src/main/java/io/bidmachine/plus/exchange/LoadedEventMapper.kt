/*
 * Maps an AdInfo to a Loaded lifecycle event as a stateless function, with one shared Instance
 * exposed to Java as a field.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

class LoadedEventMapper : Function1<AdInfo, LifecycleEvent.Loaded> {

    override fun invoke(info: AdInfo): LifecycleEvent.Loaded = LifecycleEvent.Loaded(info)

    companion object {

        @JvmField
        val Instance = LoadedEventMapper()

    }

}
