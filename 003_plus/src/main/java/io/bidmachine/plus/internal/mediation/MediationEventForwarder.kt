/*
 * Receives load results from mediation and forwards them to the loader as lifecycle events. Each
 * callback launches the dispatch in the loader's scope and returns without waiting for it.
 * onLoaded and onLoadUpgraded first call start synchronously, so the fill is started before its
 * event is dispatched.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.mediation.FailureResult
import io.bidmachine.plus.mediation.FillResult
import io.bidmachine.plus.mediation.MediationEventListener
import kotlinx.coroutines.launch

internal class MediationEventForwarder(private val owner: MediationAdLoader) : MediationEventListener {

    override fun onLoaded(fill: FillResult) {
        owner.start(fill)
        owner.scopeProvider.scope.launch {
            owner.dispatchEvent(
                LifecycleEvent.Loaded(MediationAdInfoFactory.buildDefaultAdInfo(fill, null, 1)),
            )
        }
    }

    override fun onLoadFailed(failure: FailureResult) {
        // A failure never calls start; only the mapped error reaches the loader, and cause stays
        // null.
        owner.scopeProvider.scope.launch {
            owner.dispatchEvent(
                LifecycleEvent.LoadFailed(
                    cause = null,
                    error = ErrorMapper.mapError(failure),
                ),
            )
        }
    }

    override fun onLoadUpgraded(
        old: FillResult,
        new: FillResult,
    ) {
        // On an upgrade only the new fill is started; the old fill appears only in the event info.
        owner.start(new)
        // The old fill's info is built right away on the calling thread, while the new fill's info
        // is built inside the coroutine.
        val oldInfo = MediationAdInfoFactory.buildDefaultAdInfo(old, null, 1)
        owner.scopeProvider.scope.launch {
            owner.dispatchEvent(
                LifecycleEvent.LoadUpgraded(
                    oldInfo = oldInfo,
                    newInfo = MediationAdInfoFactory.buildDefaultAdInfo(new, null, 1),
                ),
            )
        }
    }
}
