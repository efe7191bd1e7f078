package io.bidmachine.plus.mediation

import kotlinx.coroutines.flow.FlowCollector
import org.bidon.sdk.BidonSdk

internal object ExtrasSyncCollector : FlowCollector<Map<String, String?>> {

    // Mirrors the observed extras into Bidon: stale keys are cleared, changed values are re-added.
    override suspend fun emit(value: Map<String, String?>) {
        val localExtras = BidonSdk.getExtras()

        // Values are stringified, so a null local extra becomes "null" and never equals a null
        // incoming value, making such keys re-added on each emit.
        val new = localExtras.mapValues { "${it.value}" }
        new.keys.forEach { key ->
            if (key !in value) {
                // Passing null clears the key, so Bidon drops extras absent from the newest map.
                BidonSdk.addExtra(key, null)
            }
        }

        value.forEach { entry ->
            if (new[entry.key] != entry.value) {
                BidonSdk.addExtra(entry.key, entry.value)
            }
        }
    }
}
