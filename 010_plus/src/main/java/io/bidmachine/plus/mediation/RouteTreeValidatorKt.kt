/*
 * Checks an auction tree and gathers every problem into one list rather than stopping at the
 * first. It returns them in a single IllegalArgumentException, or null if there are none. Rounds
 * and gates form the node ids that routes may target. Click-tracker ids share the same id space
 * for the duplicate and reserved-id checks.
 */
package io.bidmachine.plus.mediation

internal fun AuctionTree.createTreeError(): IllegalArgumentException? {
    val impressionTrackers = collectImpressionTrackers()
    val clickTrackers = collectClickTrackers()
    val roundIds       = rounds.map { it.roundId() }
    val gateIds        = impressionTrackers.map { it.id }
    val nodeIds        = roundIds + gateIds
    val routeIds       = clickTrackers.map { it.id }
    val allIds         = nodeIds + routeIds

    val errors = mutableListOf<String>()

    if (adType == AdFormat.Native) {
        errors.add("unsupported ad type: ${adType.label}")
    }

    if (impressionTrackers.count { it.type == "START" } != 1) {
        errors.add("expected exactly one start gate")
    }

    // Route ids are counted here too, so START is refused for rounds, gates and click trackers
    // alike.
    if ("START" in allIds) {
        errors.add("reserved start id used as a node id")
    }

    // Each repeated id is reported once, however often it repeats, including a round and a gate
    // sharing an id.
    allIds.groupingBy { it }
        .eachCount()
        .filterValues { it > 1 }
        .keys
        .forEach { errors.add("duplicate node id: $it") }

    clickTrackers
        .filter { it.from !in roundIds }
        .forEach { errors.add("routing from a missing round: ${it.from}") }

    val targets = collectImpressionTrackers().flatMap { gate ->
        gate.cases.map { it.target }
    } + collectClickTrackers().flatMap { trackers ->
        listOfNotNull(
            trackers.onImpression?.target,
            trackers.onClick?.target,
            trackers.onClose?.target
        )
    }
    // Only named targets are checked against node ids; other target kinds pass unchecked.
    targets.filterIsInstance<NamedRouteTarget>()
        .filter { it.nodeId !in nodeIds }
        .forEach { errors.add("route to a missing node: ${it.nodeId}") }

    // A case is reported when enabled is set to anything other than true; null counts as unset.
    impressionTrackers
        .filter { gate ->
            gate.cases.any { caseItem ->
                caseItem.enabled != null && caseItem.enabled != true
            }
        }
        .forEach { gate ->
            errors.add("gate ${gate.id} carries an explicitly deactivated default case")
        }

    if (hasRouteCycle()) {
        errors.add("route cycle detected")
    }

    if (errors.isNotEmpty()) {
        return IllegalArgumentException("Invalid tree $name: $errors")
    }

    return null
}

internal fun AuctionTree.hasRouteCycle(): Boolean {
    // distinctBy keeps only the first click tracker per round, so a round counts as routed only if
    // that first tracker has an entry.
    val routedRoundIds = collectClickTrackers()
        .distinctBy { it.from }
        .filter { it.entry != null }
        .map { it.from }
        .toSet()

    val routeMap = RouteMapBuilder.buildRouteMap(this)
    val isRouted: (String) -> Boolean = { it in routedRoundIds }
    // Routed rounds are dropped both as sources and as targets, so a cycle passing through one is
    // not reported.
    val adjacency = routeMap.routes
        .filterKeys { !isRouted(it) }
        .mapValues { (_, targets) -> targets.filterNot(isRouted) }

    if (adjacency.isEmpty()) return false

    // For each edge from node to startTarget, a breadth-first search from the target ends once it
    // reaches node again. For example, A→B and B→A gives true, and a self-loop A→A gives true at
    // once. visited is reset for every edge.
    for (node in adjacency.keys) {
        for (startTarget in adjacency[node].orEmpty()) {
            val visited = mutableSetOf<String>()
            val queue = ArrayDeque(listOf(startTarget))

            while (queue.isNotEmpty()) {
                val current = queue.removeFirst()

                if (current == node) {
                    return true
                }

                if (visited.add(current)) {
                    queue.addAll(adjacency[current].orEmpty())
                }
            }
        }
    }

    return false
}
