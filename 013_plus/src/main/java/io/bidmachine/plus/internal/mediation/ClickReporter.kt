/*
 * A no-argument callback that reports a click as a ClickAction, built from the dispatcher's tree
 * and event context read at call time.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.mediation.AdEventDispatcher
import io.bidmachine.plus.mediation.ClickAction
import io.bidmachine.plus.mediation.ClickEvent

internal class ClickReporter(private val receiver: AdEventDispatcher) : () -> Unit {

    override fun invoke() {
        val context = receiver.context
        receiver.dispatch(
            ClickAction(
                ClickEvent(context.treeContext, context.eventContext)
            )
        )
    }
}
