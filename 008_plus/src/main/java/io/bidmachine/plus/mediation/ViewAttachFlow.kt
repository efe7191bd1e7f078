/*
 * Feeds a producer with the view's attach state: it registers a ViewAttachListener holding this
 * scope, sends the current state, and removes the listener once the channel closes.
 */
package io.bidmachine.plus.mediation

import android.view.View
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<Boolean>.attachFlow(view: View) {
    val viewAttachListener = ViewAttachListener(this)
    view.addOnAttachStateChangeListener(viewAttachListener)
    trySend(view.isAttachedToWindow)
    awaitClose {
        view.removeOnAttachStateChangeListener(viewAttachListener)
    }
}
