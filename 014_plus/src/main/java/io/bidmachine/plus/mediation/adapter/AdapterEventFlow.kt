/*
 * Factory function that returns a new DefaultAdapterEventFlow instance.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.mediation.DefaultAdapterEventFlow

fun AdapterEventFlow(): AdapterEventFlow = DefaultAdapterEventFlow()
