package io.bidmachine.plus.mediation

/**
 * Where a [BannerAdView] stands: before its auction, filling, filled or failed, then displaying,
 * displayed or failed to display, and destroyed.
 */
internal enum class AuctionState {
    /**
     * Entries run in lifecycle order, Created first and Destroyed last.
     */
    Created,
    InFillProgress,
    Filled,
    FillFailed,
    Displaying,
    Displayed,
    DisplayingFailed,
    Destroyed,
}
