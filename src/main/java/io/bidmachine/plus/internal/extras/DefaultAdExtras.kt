/*
 * Keeps one ad's key/value map in a MutableStateFlow: reads return the current immutable snapshot,
 * and writes replace it as a whole.
 */
package io.bidmachine.plus.internal.extras

import io.bidmachine.plus.AdExtras
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * One ad's own extras; a null value removes the key.
 */
class DefaultAdExtras : AdExtras {

    private val own = MutableStateFlow<Map<String, String>>(emptyMap())

    override val extras: Map<String, String> get() = own.value

    override fun addExtra(key: String, value: String?) {
        // update retries the lambda when another thread changed the map meanwhile, so concurrent
        // adds are not lost.
        own.update { current -> if (value == null) current - key else current + (key to value) }
    }
}
