/*
 * Stateless function that wraps an AdInfo in a RevenuePaid lifecycle event, with one shared
 * Instance exposed to Java as a field.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

class RevenuePaidLifecycleFactory : Function1<AdInfo, LifecycleEvent.RevenuePaid> {

    override fun invoke(info: AdInfo): LifecycleEvent.RevenuePaid = LifecycleEvent.RevenuePaid(info)

    companion object {

        @JvmField
        val Instance = RevenuePaidLifecycleFactory()

    }

}
