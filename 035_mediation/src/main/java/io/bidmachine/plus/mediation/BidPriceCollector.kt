package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.stats.models.BidType

import kotlin.jvm.internal.Ref

internal class BidPriceCollector(
    private val bidContext: BidContext,
    private val resultHolder: Ref.ObjectRef<BidEntry?>
) {

    suspend fun collect(): BidEntry? {
        val item = bidContext.item
        val prices = when (bidContext.bidType) {
            BidType.Value -> listOf(item.price)
            BidType.Rule -> {
                val data = bidContext.bidData
                // A price stored by id takes precedence over the item's rule, even when that price
                // is null.
                if (data.pricesById.containsKey(item.id)) {
                    listOf(data.pricesById[item.id])
                } else {
                    rulePrices(item, data)
                }
            }
        }

        for (price in prices) {
            // Record every calculated price
            bidContext.priceStore.record(item.id, price)
            // Process the price and keep the resulting entry in the shared holder
            resultHolder.element = bidContext.processPrice(price)
            // A price that processes to null is skipped, but the holder keeps that null until a
            // later price succeeds.
            val processed = resultHolder.element ?: continue

            if (processed.needsUpdate) {
                bidContext.launcher.update(processed.updateKey, processed)
            }
            // The first price that yields an entry wins; later prices are not recorded.
            return processed
        }

        return null
    }

    private fun rulePrices(item: BidItem, data: BidData): List<Double?> {
        val rule = item.rule

        val basePrice = when (rule?.type) {
            PriceRuleType.Rule, PriceRuleType.Value -> null
            PriceRuleType.Default -> data.defaultPrice
            PriceRuleType.Multiplier -> PriceCalculator.calculate(data)
            null -> null
        }

        return when (rule?.type) {
            // No rule on the item: use its own price
            null -> listOf(item.price)
            // Multiply the base price by each of the rule's multipliers
            PriceRuleType.Multiplier, PriceRuleType.Default -> when (basePrice) {
                // No base price: a single null price is passed on
                null -> listOf(null)
                else -> rule.multipliers?.map { basePrice * it }?.takeIf { it.isNotEmpty() } ?: listOf(null)
            }
            // Use the item's own price
            PriceRuleType.Value -> listOf(item.price)
            PriceRuleType.Rule -> listOf(null)
        }
    }
}
