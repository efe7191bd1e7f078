/*
 * Factory returning an AdapterEventBus typed as AdapterEventFlow.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.mediation.AdapterEventBus

/**
 * Capitalized name mimics a constructor call, so the naming warning is suppressed.
 */
@Suppress("FunctionName")
public fun AdapterEventFlow(): AdapterEventFlow = AdapterEventBus()
