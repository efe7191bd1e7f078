package io.bidmachine.plus.mediation

/**
 * Keys of the values kept in the mediation preferences file.
 */
enum class PreferenceKey {
    ClientApplicationId,
    LastImpressionEcpm,
}
