package io.bidmachine.plus.mediation

/**
 * What an auction gives back when it fills ([Filled]); a failed auction gives a
 * [MediationException] instead.
 */
interface FilledResult
