/*
 * Supplies the Android-backed preferences store for the regulations component, using the shared IO
 * dispatcher and a store name derived from the app's package.
 */
package io.bidmachine.plus.internal.di

import android.content.Context
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.preferences.PreferencesDataSource
import io.bidmachine.plus.internal.preferences.PreferencesDataSourceImpl
import io.bidmachine.plus.regulations.Regulations
import kotlinx.coroutines.flow.Flow

@InternalBidMachineApi
internal class RegulationsComponentImpl(
    private val appContext: Context,
    sdkScope: CoroutineScoped,
    sdkRegulations: Flow<Regulations.State>,
    common: CommonComponent,

    ) : RegulationsComponent(sdkScope, sdkRegulations, common) {

    /**
     * Lazy, so the store is created only on first use, which happens through the parent's consent
     * repository.
     */
    override val preferences: PreferencesDataSource by lazy {
        // For package com.example.app the name becomes com.example.app_preferences.
        PreferencesDataSourceImpl(
            context = appContext,
            name = "${appContext.packageName}_preferences",
            ioDispatcher = common.ioDispatcher,
        )
    }
}
