/*
 * Maps an AdInfo to a Closed lifecycle event as a stateless function, with one shared Instance
 * exposed to Java as a field.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

class ClosedEventMapper : Function1<AdInfo, LifecycleEvent.Closed> {

    override fun invoke(info: AdInfo): LifecycleEvent.Closed = LifecycleEvent.Closed(info)

    companion object {

        @JvmField
        val Instance = ClosedEventMapper()

    }

}
