package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.mediation.n

/**
 * Factory named after the interface, so call sites read like a constructor.
 */
internal fun AdEventFlow() : AdEventFlow = n()
