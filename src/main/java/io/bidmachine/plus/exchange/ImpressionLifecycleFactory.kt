/*
 * Stateless function that wraps an AdInfo in an Impression lifecycle event, with one shared
 * Instance exposed to Java as a field.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

class ImpressionLifecycleFactory : Function1<AdInfo, LifecycleEvent.Impression> {

    override fun invoke(info: AdInfo): LifecycleEvent.Impression = LifecycleEvent.Impression(info)

    companion object {

        @JvmField
        val Instance = ImpressionLifecycleFactory()

    }

}
