/*
 * A callback that reports a show by dispatching a ShowEventValue, built from the dispatcher's tree
 * and event context read at call time.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.mediation.AdEventDispatcher
import io.bidmachine.plus.mediation.ShowEvent
import io.bidmachine.plus.mediation.ShowEventValue

internal class ShowReporter(private val receiver: AdEventDispatcher) : () -> Unit {

    override fun invoke() {
        val context = receiver.context
        receiver.dispatch(ShowEventValue(ShowEvent(context.treeContext, context.eventContext)))
    }
}
