/*
 * Stateless function that wraps an AdInfo in a Clicked lifecycle event, with one shared Instance
 * exposed to Java as a field.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

class ClickedLifecycleFactory : Function1<AdInfo, LifecycleEvent.Clicked> {

    override fun invoke(info: AdInfo): LifecycleEvent.Clicked = LifecycleEvent.Clicked(info)

    companion object {

        @JvmField
        val Instance = ClickedLifecycleFactory()

    }

}
