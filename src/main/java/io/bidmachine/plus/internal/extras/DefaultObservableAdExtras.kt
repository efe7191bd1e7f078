/*
 * Holds string extras in one MutableStateFlow: extras reads the current map, extrasFlow emits each
 * new map, and addExtra builds a fresh copy for every change.
 */
package io.bidmachine.plus.internal.extras

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@InternalBidMachineApi
class DefaultObservableAdExtras : ObservableAdExtras {

    private val mutableExtras = MutableStateFlow<Map<String, String>>(emptyMap())

    override val extras: Map<String, String> get() = mutableExtras.value

    override val extrasFlow: Flow<Map<String, String>> get() = mutableExtras

    override fun addExtra(key: String, value: String?) {
        require(key.isNotBlank()) { "extra key must not be blank" }
        // update reruns this lambda if another writer changed the map first, so concurrent adds
        // aren't lost; an equal result, such as removing an absent key, emits nothing.
        mutableExtras.update { current ->
            buildMap {
                putAll(current)
                // A null value removes the key
                if (value == null) remove(key) else put(key, value)
            }
        }
    }
}
