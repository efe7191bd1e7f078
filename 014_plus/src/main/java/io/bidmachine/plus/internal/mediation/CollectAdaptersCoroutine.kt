/*
 * Lets a MediationSdkInitializer build its adapters, starting from an empty mutable set.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.mediation.AdapterInstanceCreatorImpl

internal fun MediationSdkInitializer.collectAdapters() =
    (this.adapterInstanceCreator as AdapterInstanceCreatorImpl).createAdapters(mutableSetOf())
