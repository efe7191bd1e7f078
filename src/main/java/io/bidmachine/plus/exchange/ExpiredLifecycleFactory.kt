/*
 * Stateless function that wraps an AdInfo in an Expired lifecycle event, with one shared Instance
 * exposed to Java as a field.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

class ExpiredLifecycleFactory : Function1<AdInfo, LifecycleEvent.Expired> {

    override fun invoke(info: AdInfo): LifecycleEvent.Expired = LifecycleEvent.Expired(info)

    companion object {

        @JvmField
        val Instance = ExpiredLifecycleFactory()

    }

}
