package io.bidmachine.plus.regulations

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only keys that can affect IAB consent data, so unrelated changes trigger no work.
 */
public class IabFilteringCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<String?> {

    // Forwards null keys and keys with the "IAB" prefix only.
    override suspend fun emit(value: String?) {
        // Null is kept because it may signal a bulk change rather than one key.
        if (value == null || value.startsWith("IAB")) {
            this.downstream.emit(value)
        }
    }
}
