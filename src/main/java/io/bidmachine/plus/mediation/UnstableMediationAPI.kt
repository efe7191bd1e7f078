package io.bidmachine.plus.mediation

/**
 * Marks mediation types whose shape may still change between SDK versions.
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
annotation class UnstableMediationAPI
