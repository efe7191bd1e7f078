/*
 * Groups three nullable consent strings: TCF v1, TCF v2 and US privacy.
 */
package io.bidmachine.plus.mediation

data class Iab(
        @JvmField val tcfV1: String?,
        @JvmField val tcfV2: String?,
        @JvmField val usPrivacy: String?,
)
