package io.bidmachine.plus.internal.extras

import io.bidmachine.plus.AdExtras
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * One ad's extras layered over the shared [global] extras: the ad's own values win over global
 * ones of the same key, and a null value removes the ad's own value.
 */
class DefaultIntegrationAdExtras(private val global: AdExtras) : AdExtras {

    private val own = MutableStateFlow<Map<String, String>>(emptyMap())

    /**
     * Global is read on every access, so later global changes show. Keys on the right of + win.
     * Example: global {a=1,b=2} plus own {b=3} gives {a=1,b=3}.
     */
    override val extras: Map<String, String> get() = global.extras + own.value

    override fun addExtra(key: String, value: String?) {
        // Removing an own key makes the global value of that key visible again.
        own.update { current -> if (value == null) current - key else current + (key to value) }
    }
}
