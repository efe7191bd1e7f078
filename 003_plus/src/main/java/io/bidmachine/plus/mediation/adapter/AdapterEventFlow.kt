/*
 * Provides an AdapterEventFlow whose implementation is AdapterEventStateHolder, hidden behind the
 * return type.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.mediation.AdapterEventStateHolder

fun AdapterEventFlow(): AdapterEventFlow {
    return AdapterEventStateHolder()
}
