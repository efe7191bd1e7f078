/*
 * Decides whether an actual value satisfies a match rule. matches chooses the check by operator,
 * using expectedValues for the unwrapped rule values and compareValues for type-aware equality.
 */
package io.bidmachine.plus.mediation

internal object TargetingEvaluator {

    fun expectedValues(rule: MatchRule): List<Any?> =
        when (val ruleValue = rule.ruleValue) {
            is SingleRuleValue -> listOf(ruleValue.value)
            is MultiRuleValue -> ruleValue.values
        }.map { it.unwrappedValue() }

    fun matches(rule: MatchRule, actualValue: Any?): Boolean {
        val expectedValues = expectedValues(rule)
        return when (rule.op) {
            // EQ succeeds if any expected value is equal. For example, expected [1, 2] and actual
            // 2.0 match, because numbers compare as doubles.
            MatchRuleOp.EQ -> expectedValues.any { compareValues(it, actualValue) == true }
            MatchRuleOp.NOT_EQ -> {
                val results = expectedValues.mapNotNull { compareValues(it, actualValue) }
                // Pairs of types that cannot be compared are dropped. If none remain, NOT_EQ is
                // false, so expected ["a"] with actual 5 does not match.
                results.isNotEmpty() && !results.any { it }
            }
            // EXISTS and NO_EXISTS need exactly one expected value and return false otherwise. A
            // single null expected value also gives false.
            MatchRuleOp.EXISTS -> expectedValues.singleOrNull()?.let { compareValues(it, actualValue) == true } ?: false
            MatchRuleOp.NO_EXISTS -> expectedValues.singleOrNull()?.let { compareValues(it, actualValue) == false } ?: false
            else -> {
                val expected = expectedValues.singleOrNull()
                // The ordering operators compare as doubles and need one numeric expected value
                // and a numeric actual value. Expected 3 with actual 5 passes GT.
                if (actualValue is Number && expected is Number) {
                    val actual = actualValue.toDouble()
                    val expectedDouble = expected.toDouble()
                    when (rule.op) {
                        MatchRuleOp.GT -> actual > expectedDouble
                        MatchRuleOp.GTE -> actual >= expectedDouble
                        MatchRuleOp.LT -> actual < expectedDouble
                        MatchRuleOp.LTE -> actual <= expectedDouble
                        else -> false
                    }
                } else {
                    false
                }
            }
        }
    }

    // Returns null when the two values are not of comparable types.
    internal fun compareValues(expected: Any?, actual: Any?): Boolean? {
        return when {
            expected is Number && actual is Number -> expected.toDouble() == actual.toDouble()
            expected is String && actual is String -> expected == actual
            expected is Boolean && actual is Boolean -> expected == actual
            else -> null
        }
    }
}
