/*
 * Backs the preference interface with an Android SharedPreferences file that is opened only on
 * first use. Each suspend getter switches to the injected dispatcher and calls a blocking reader,
 * which turns any thrown exception into null or false. The change flow registers one listener per
 * collector and removes it when collection ends.
 */
package io.bidmachine.plus.internal.preferences

import android.content.Context
import android.content.SharedPreferences

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

@InternalBidMachineApi
public class PreferencesDataSourceImpl(
    context: Context,
    name: String,
    private val ioDispatcher: CoroutineDispatcher
) : PreferencesDataSource {

    /**
     * Lazy, so the constructor never calls getSharedPreferences; the same instance serves reads
     * and the change listener.
     */
    public val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    // Emits the key of every preference that changes while collected.
    override val changes: Flow<String> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
            if (changedKey != null) {
                // trySend does not block the listener callback; its result is ignored, so a key is
                // dropped if the flow buffer is full.
                trySend(changedKey)
            }
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        // Suspends until the collector cancels, then unregisters, so the listener does not outlive
        // collection.
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }.flowOn(ioDispatcher)

    public fun readString(key: String): String? {
        // A value stored under this key with another type throws ClassCastException, which becomes
        // null here.
        return runCatching { preferences.getString(key, null) }
            .getOrNull()
    }

    public fun readInt(key: String): Int? {
        // The contains check is needed because getInt must be given a default: without it, a
        // stored 0 and a missing key would both read as 0.
        return runCatching { if (preferences.contains(key)) preferences.getInt(key, 0) else null }
            .getOrNull()
    }

    public fun hasKey(key: String): Boolean {
        return runCatching { preferences.contains(key) }
            .getOrElse { false }
    }

    override suspend fun getString(key: String): String? {
        return withContext(ioDispatcher) { readString(key) }
    }

    override suspend fun getInt(key: String): Int? {
        return withContext(ioDispatcher) { readInt(key) }
    }

    override suspend fun contains(key: String): Boolean {
        return withContext(ioDispatcher) { hasKey(key) }
    }
}
