/*
 * Adds a flow of the extras map, so holders can react to changes.
 */
package io.bidmachine.plus.internal.extras

import io.bidmachine.plus.AdExtras
import kotlinx.coroutines.flow.Flow

interface ObservableAdExtras : AdExtras {
    val extrasFlow: Flow<Map<String, String>>
}
