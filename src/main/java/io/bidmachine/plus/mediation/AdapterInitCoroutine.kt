/*
 * Wraps one adapter initialization as a suspending call, passing the adapter, context and config
 * straight to the initializer.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import io.bidmachine.plus.mediation.adapter.Adapter

internal class AdapterInitCoroutine(private val initializer: AdapterInitializer, private val adapter: Adapter, private val context: Context, private val params: InitConfig) {
    suspend fun start() {
        initializer.initAdapter(adapter, context, params)
    }
}
