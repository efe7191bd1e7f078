package io.bidmachine.plus.internal.di

import android.content.Context
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.extras.ObservableAdExtras

/**
 * One integration (exchange or mediation): how it initializes and how it makes ad objects.
 */
abstract class IntegrationComponent(
    val appContext: Context,
    val appKey: String,
    val sdkExtras: ObservableAdExtras,
) {
    /**
     * Subclasses supply both. The base class only holds the values every integration is built
     * with.
     */
    abstract val sdkInitializer: IntegrationSdkInitializer
    abstract val adObjectFactory: AdObjectFactory
}
