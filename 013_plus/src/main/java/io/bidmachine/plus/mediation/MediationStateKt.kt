/*
 * Extension helpers that return updated copies of an ExecutionContext. The highest filled eCPM
 * from maxEcpm feeds both the unit-floor and price-floor recalculations.
 */
package io.bidmachine.plus.mediation

/**
 * Null when no result is a FillRound; otherwise the maximum, e.g. fills at 1.2 and 3.5 give 3.5.
 */
fun ExecutionContext.maxEcpm(): Double? {
    return results
        .filterIsInstance<FillRound>()
        .map { it.fill.ad.ecpm }
        .maxOrNull()
}

fun ExecutionContext.adjustPrices(update: AdUnitUpdate, bid: Bid?): ExecutionContext {
    // Only iteration-level price changes rescale the unit floors.
    val actualBid = bid?.takeIf { it.kind == ChangeKind.Change && it.bidType == BidType2.Iteration }
        ?: return copy(unitFloors = update.unitFloors())

    val ecpm = maxEcpm()
    // Null floors stay null, and a floor whose calculation returns null keeps its previous value.
    val newFloors = update.unitFloors().mapValues { (_, value) ->
        value?.let { actualBid.calculate(it, ecpm) ?: it }
    }

    return copy(unitFloors = newFloors)
}

fun ExecutionContext.appendPath(segment: String): ExecutionContext {
    return copy(treePath = treePath + segment)
}

fun ExecutionContext.joinPath(): String? {
    return treePath.takeIf { it.isNotEmpty() }?.joinToString(".")
}

fun ExecutionContext.countMatchingEvents(): Int =
    results.count { it.key() == treePath.lastOrNull().orEmpty() }

fun ExecutionContext.applyBid(bid: Bid?): ExecutionContext {
    // The context comes back unchanged when bid is null or its calculation yields null.
    val priceFloor = bid?.calculate(priceFloor, maxEcpm()) ?: return this
    return copy(priceFloor = priceFloor)
}
