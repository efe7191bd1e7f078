/*
 * The two bid kinds an AdUnit carries as its bidType: RTB or CPM.
 */
package io.bidmachine.plus.mediation.stats.models

enum class BidType {
    RTB,
    CPM,
}
