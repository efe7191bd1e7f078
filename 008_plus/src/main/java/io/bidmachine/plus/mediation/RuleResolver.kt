/*
 * Walks a rule graph built from an AdDefinition, moving between gated groups and options and
 * appending one record per taken default case to the shared ResolutionLog trace. resolveAt scans a
 * group's cases for a match, otherwise takes its default case through recordAndResolve.
 * recordAndResolve logs the case and follows its goto target through resolveReference, which may
 * enter another group at case 0 by calling resolveAt again.
 */
package io.bidmachine.plus.mediation

internal class RuleResolver(
    val definition: AdDefinition,
    val context: ResolutionLog,
) {

    /**
     * Groups are keyed by id; if two trackers share an id, associateBy keeps the last one.
     */
    val groupsByKey: Map<String, GateCondition> = TrackerExtractor.extractImpressionTrackers(definition)
        .associateBy { it.id }

    /**
     * Options are keyed by optionKey(), with the last one winning on duplicate keys.
     */
    val optionsByKey: Map<String, Option> = definition
        .options
        .associateBy { it.optionKey() }

    fun resolveAt(ctx: ExecutionContext, groupKey: String, caseIndex: Int): ResolveResult {
        // getValue throws when groupKey is absent, so callers must pass a known group id.
        val conditionCase = groupsByKey.getValue(groupKey).cases
        // Searches from caseIndex onward: with cases [no match, match, match] and caseIndex 2 the
        // result is 2, and a caseIndex at or past the size gives an empty range and null.
        val index = (caseIndex until conditionCase.size)
            .firstOrNull { conditionCase[it].match != null }
        if (index != null) {
            val match = checkNotNull(conditionCase[index].match)
            return ResolveResult(ctx, CaseRef(groupKey, index), PendingMatch(match))
        }
        // With no match left, the first case flagged as default is taken; without one the result
        // is Unresolved with the context unchanged.
        val case = conditionCase
            .firstOrNull { it.defaultValue == true }
            ?: return ResolveResult(ctx, Unresolved, null)
        return recordAndResolve(ctx, groupKey, case)
    }

    fun resolveReference(ctx: ExecutionContext, targetType: RuleValue, floor: PriceFloor?): ResolveResult {
        // The floor is applied before the target is chosen, so even Unresolved results carry it.
        val c = ctx.withPriceFloor(floor)
        val g = when (targetType) {
            is EmptyValue -> NoTarget
            is StringValue -> if (definition.options.any { it.optionKey() == targetType.value }) {
                OptionTarget(targetType.value)
            } else {
                GroupTarget(targetType.value)
            }
        }
        return when (g) {
            is OptionTarget -> {
                // Entering an option drops the accumulated attributes and parent key before the
                // option's key is set.
                val cleared = c.copy(attributes = emptyMap(), parentKey = null)
                val opt = optionsByKey.getValue(g.key)
                ResolveResult(cleared.withKey(opt.optionKey()), OptionRef(opt), null)
            }
            is GroupTarget -> groupsByKey[g.key]?.let { group ->
                resolveAt(c.withKey(group.id), group.id, 0)
            } ?: ResolveResult(c, Unresolved, null)
            NoTarget -> ResolveResult(c, Unresolved, null)
        }
    }

    fun recordAndResolve(
        ctx: ExecutionContext,
        groupKey: String,
        case: GateCase,
        cause: ResolutionCause? = null,
    ): ResolveResult {
        // Count only this group's path entries, excluding current
        val visitCount = ctx.path.count { it == groupKey } - 1
        // The floor is computed from the context's price and basis only when the case defines one;
        // otherwise null is recorded.
        val computed = case.priceFloor?.let { PriceCalc.calculate(it, ctx.price, ctx.priceBasis()) }
        context.trace.records.add(
            ResolutionRecord(
                groupKey,
                visitCount,
                case.gotoTarget,
                cause?.trigger,
                cause?.detail,
                computed,
                System.currentTimeMillis(),
            )
        )
        // The case's own floor travels with the jump, so the next context carries it.
        return resolveReference(ctx, case.gotoTarget, case.priceFloor)
    }
}
