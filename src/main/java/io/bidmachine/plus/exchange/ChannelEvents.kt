@file:JvmName("ChannelEvents")

package io.bidmachine.plus.exchange

import kotlinx.coroutines.channels.SendChannel

/**
 * Offers [event] to [channel] without suspending, for the Java listeners, which cannot call
 * trySend itself; an event the channel refuses is dropped.
 */
internal fun <E> trySend(channel: SendChannel<E>, event: E) {
    // The result is ignored, so an event a full or closed channel refuses is lost silently.
    channel.trySend(event)
}
