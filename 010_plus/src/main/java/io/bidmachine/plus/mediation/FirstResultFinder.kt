package io.bidmachine.plus.mediation

/**
 * Returns the first non-null result of running [transform] on each item in order,
 * or `null` if no item yields one.
 */
public class FirstResultFinder(
    private val transform: (RoundItem) -> SuspendTransform
) : Collector<ResultHolder, RoundItem> {
    /**
     * Items are transformed one at a time, so later items are never run once an earlier one yields
     * a result.
     */
    public override suspend fun collect(list: List<RoundItem>): ResultHolder? {
        for (round in list) {
            val value: ResultHolder? = transform(round).action()
            if (value != null) return value
        }
        return null
    }
}
