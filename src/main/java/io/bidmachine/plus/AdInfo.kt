package io.bidmachine.plus

/**
 * What is known of a loaded or shown ad: its placement, the revenue it brings and how exact that is.
 */
data class AdInfo(
    val placementId: String,
    val revenue: Double,
    val revenuePrecision: RevenuePrecision,
    val extras: Map<String, String>,
)

/**
 * How exact revenue is, ranging from Unknown to Exact.
 */
enum class RevenuePrecision {
    Unknown,
    Estimated,
    Exact,
}

/**
 * The reward of a rewarded ad; listeners receive it as nullable.
 */
data class Reward(
    val label: String,
    val amount: Int,
)
