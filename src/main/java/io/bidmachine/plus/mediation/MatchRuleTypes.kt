package io.bidmachine.plus.mediation

import org.json.JSONArray

/**
 * `type` of a gate condition.
 */
enum class GateType(private val wireName: String) {
    Gate("gate");

    /**
     * toString gives the wire name, which enumByName matches against.
     */
    override fun toString(): String = wireName
}

/**
 * What a gate case's match rule compares; [key] names its evaluator.
 */
enum class MatchFieldHolder(@JvmField val key: String) {
    Country("country"),
    AbTest("ab_test");

    /**
     * key is both the wire name and the evaluator key; CountryCondition and the ab_test
     * KeyCondition register under these strings.
     */
    override fun toString(): String = key
}

/**
 * `op` of a match rule.
 */
enum class MatchRuleOp(private val wireName: String) {
    EQ("eq"),
    NOT_EQ("not_eq"),
    GT("gt"),
    GTE("gte"),
    LT("lt"),
    LTE("lte"),
    EXISTS("exists"),
    NO_EXISTS("no_exists");

    /**
     * enumByName compares against these strings, so renaming a wire name stops trees that use the
     * old name from parsing.
     */
    override fun toString(): String = wireName
}

internal object MatchRuleOpLookup {
    @JvmStatic
    fun findByName(value: Any?): MatchRuleOp? = enumByName<MatchRuleOp>(value)
}

/**
 * `value` of a match rule: one scalar or a list of them.
 */
sealed interface MatchRuleValue : MediationDefaults

data class SingleRuleValue(val value: ScalarValue) : MatchRuleValue

data class MultiRuleValue(val values: List<ScalarValue>) : MatchRuleValue

internal object MatchRuleValueDeserializer {
    /**
     * A JSON array gives a [MultiRuleValue] of its scalars; anything else must be one scalar.
     */
    @JvmStatic
    fun parseMatchRuleValue(value: Any?): MatchRuleValue =
        if (value is JSONArray) {
            // An empty array gives an empty list; one non-scalar element fails the whole value.
            MultiRuleValue((0 until value.length()).map { ScalarDeserializer.parseScalar(value.get(it)) })
        } else {
            SingleRuleValue(ScalarDeserializer.parseScalar(value))
        }
}

/**
 * A string, number or boolean from the tree JSON.
 */
sealed interface ScalarValue

/**
 * Every number is held as a Double, whatever its JSON form.
 */
data class CalculatedDouble(val value: Double) : ScalarValue

data class CalculatedBoolean(val value: Boolean) : ScalarValue

/**
 * The plain value: a String, Double or Boolean.
 */
fun ScalarValue.unwrappedValue(): Any = when (this) {
    is CalculatedString -> value
    is CalculatedDouble -> value
    is CalculatedBoolean -> value
}

internal object ScalarDeserializer {
    /**
     * Any JSON number becomes a Double, e.g. 3 becomes 3.0; null and other types throw.
     */
    @JvmStatic
    fun parseScalar(value: Any?): ScalarValue = when (value) {
        is String -> CalculatedString(value)
        is Boolean -> CalculatedBoolean(value)
        is Number -> CalculatedDouble(value.toDouble())
        else -> throw IllegalArgumentException(
            "Expected a String, Number or Boolean scalar but got " + value?.let { ClassNameUtils.getSimpleClassName(it) },
        )
    }
}

/**
 * `ab_test` of a match rule: the test whose group is compared.
 */
data class AbTestMatch(val testId: String) {
    companion object {
        /**
         * The keys an ab_test object may hold.
         */
        @JvmField
        val knownKeys: HashSet<String> = hashSetOf("test_id")
    }
}

/**
 * `ask_server.type`: the kind of value the server is asked for.
 */
enum class CallType(private val wireName: kotlin.String) {
    /**
     * Entry names shadow Boolean, Number and String inside this enum, so the wire name type is
     * written as kotlin.String.
     */
    Boolean("boolean"),
    Number("number"),
    String("string");

    override fun toString(): kotlin.String = wireName
}

/**
 * The route target that ends the tree.
 */
enum class Terminal {
    /**
     * Matched through its default name, case-insensitively, so "end" finds END.
     */
    END,
}

internal object TerminalLookup {
    @JvmStatic
    fun forValue(value: Any?): Terminal? = enumByName<Terminal>(value)
}

/**
 * One decoded tree condition: a gate or a round output.
 */
sealed interface ConditionValue : Defaults
