package io.bidmachine.plus.mediation

/**
 * Price floor arithmetic over an auction's context.
 */
internal object EcpmUtils {

    /**
     * Highest price among the fills so far, or null when none; e.g. fills 1.2 and 3.4 give 3.4.
     */
    fun maxEcpm(ctx: ExecutionContext): Double? =
        ctx.results.filterIsInstance<Fill>().maxOfOrNull { it.fill.price }

    /**
     * Takes the unit floors of [result] into the context; a change applied per iteration moves
     * each of them first (a floor the calculator can't move stays, a missing one stays missing).
     */
    fun applyPricing(ctx: ExecutionContext, result: AdapterInfo, priceFloor: PriceFloor?): ExecutionContext {
        // The unit floors arrive untyped; a non-Double value fails only when it is read, not at
        // this cast.
        @Suppress("UNCHECKED_CAST")
        val floors = result.params as Map<String, Double?>
        // Only a Change applied per Iteration moves the unit floors; any other price floor sets
        // them exactly as given.
        val step = priceFloor?.takeIf { it.mode == EventType.Change && it.per == PerUnit.Iteration }
            ?: return ctx.copy(unitFloors = floors)
        // Example: fills at 1.2 and 3.4 pass 3.4 to the calculator; with no fills it gets null.
        val max = maxEcpm(ctx)
        return ctx.copy(unitFloors = floors.mapValues { (_, value) ->
            value?.let { PriceFloorCalculator.computePrice(step, it, max) ?: it }
        })
    }

    /**
     * The context with [segment] appended to its tree path.
     */
    fun addNote(ctx: ExecutionContext, segment: String): ExecutionContext = ctx.copy(treePath = ctx.treePath + segment)

    /**
     * The context with its floor moved by [priceFloor], or unchanged when there is none or it
     * gives no value.
     */
    fun applyEcpmChange(ctx: ExecutionContext, priceFloor: PriceFloor?): ExecutionContext {
        // The current floor and the best fill so far go to the calculator; a null result keeps the
        // floor.
        val floor = priceFloor?.let { PriceFloorCalculator.computePrice(it, ctx.priceFloor, maxEcpm(ctx)) } ?: return ctx
        return ctx.copy(priceFloor = floor)
    }
}
