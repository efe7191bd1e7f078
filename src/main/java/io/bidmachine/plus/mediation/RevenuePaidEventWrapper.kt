/*
 * Expression-bodied function object that maps an AdInfo to a new RevenuePaid lifecycle event.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object RevenuePaidEventWrapper : Function1<AdInfo, LifecycleEvent.RevenuePaid> {

    override fun invoke(info: AdInfo) = LifecycleEvent.RevenuePaid(info)
}
