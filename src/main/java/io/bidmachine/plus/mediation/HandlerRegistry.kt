package io.bidmachine.plus.mediation

import java.util.concurrent.ConcurrentHashMap

/**
 * Handlers by the key they serve (a round type, a match field, a stop type); a key registered
 * again keeps the last handler.
 */
open class HandlerRegistry<T : Any> {
    /**
     * A concurrent map, so registration and lookup may run on different threads.
     */
    @JvmField
    val entries: ConcurrentHashMap<String, T> = ConcurrentHashMap()

    fun register(name: String, handler: T) {
        entries[name] = handler
    }
}
