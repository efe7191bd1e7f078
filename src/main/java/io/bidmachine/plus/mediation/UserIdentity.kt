package io.bidmachine.plus.mediation

/**
 * User identifiers.
 *
 * @property ifa Advertising identifier.
 * @property lmt Limit-ad-tracking flag.
 * @property bmIfv BidMachine vendor identifier.
 */
public data class UserIdentity(
    val ifa: String,
    val lmt: Boolean,
    val bmIfv: String,
)
