/*
 * Declares suspending reads of string, int and key presence from stored preferences, plus a flow
 * emitting the key of each changed preference.
 */
package io.bidmachine.plus.internal.preferences

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi

import kotlinx.coroutines.flow.Flow

@InternalBidMachineApi
public interface PreferencesDataSource {

    public val changes: Flow<String>

    public suspend fun getString(key: String): String?

    public suspend fun getInt(key: String): Int?

    public suspend fun contains(key: String): Boolean
}
