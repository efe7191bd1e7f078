/*
 * Groups an ad session with its response block and an optional command.
 */
package io.bidmachine.plus.mediation

internal data class Transition(
    val context: AdSession,
    val state: ResponseBlock,
    val command: SessionCommand?,
)
