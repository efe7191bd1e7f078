/*
 * Tests decoding and validation of the mediation get answer. A JSON builder makes one tree with
 * three rounds and two conditions, and lets a test change the ad type or add fields after
 * tree_version. decode applies the config defaults to the raw JSON, then decodes it and validates
 * the result. The first test checks the full model, including the fallbacks for unknown values.
 * The second checks the messages of the IllegalArgumentException thrown for structurally invalid
 * trees.
 */
package io.bidmachine.plus.mediation

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TreeParsingTest {

    /**
     * extra is placed after tree_version, so it must start with a comma. The third round and the
     * second case of gate g1 use values the decoder does not know.
     */
    private fun tree(adType: String = "interstitial", extra: String = "") = """
        {"context_id": "ctx-1", "auction_id": "auc-1", "tree": {
          "tree_id": "t1", "ad_type": "$adType", "status": "enabled", "tree_version": 3 $extra,
          "globals": {"tree_timeout_ms": 20000, "default_round_timeout_ms": 5000, "pricefloor": 0.5,
                      "cache": {"cache_size": 2, "threshold": 0.1}},
          "rounds": [
            {"id": "r1", "type": "cpm", "execution": "parallel", "round_timeout_ms": 3000, "units": [
              {"demand_id": "max", "uid": 11, "price": 1.5, "extra": {"ad_unit_id": "u1"}, "timeout_ms": 2000},
              {"demand_id": "my_target", "uid": 12, "price": 0.8, "extra": {}, "timeout_ms": 2000,
               "pricing": {"mode": "previous_ecpm", "coefficients": [0.9, 1.1]}}]},
            {"id": "r2", "type": "rtb", "execution": "parallel", "token_timeout_ms": 1000, "demands": ["my_target"]},
            {"id": "r3", "type": "cpm", "execution": "round_robin", "units": [
              {"demand_id": "max", "uid": 13, "price": 0.2, "extra": {}, "timeout_ms": 2000,
               "pricing": {"mode": "newest"}}]}],
          "conditions": [
            {"id": "g1", "type": "gate", "from": "START", "cases": [
              {"goto": "r2", "match": {"field": "country", "op": "eq", "value": ["US", "CA"]}},
              {"goto": "r3", "match": {"field": "weather", "op": "eq", "value": "sun"}},
              {"goto": "r1", "default": true,
               "price_floor": {"mode": "change", "value": 10, "type": "percent", "direction": "increase",
                               "per": "iteration", "base": "best_fill"}}]},
            {"id": "o1", "type": "round_output", "from": "r1",
             "on_fill": {"goto": "END"}, "on_no_fill": {"goto": "g1", "price_floor": {"mode": "set", "value": 0.3}},
             "loop": {"delay_strategy": "fixed", "frequency_ms": 500},
             "stop_conditions": {"mode": "all_of", "conditions": [
               {"type": "consecutive_no_fills", "op": "gte", "value": 2}, {"type": "fill"}]}}]}}
    """.trimIndent()

    /**
     * applyTreeDefaults changes the JSON object in place before decoding. validateTree either
     * returns the response or throws IllegalArgumentException with a message.
     */
    private fun decode(json: String): GetResponse {
        val response = JSONObject(json)
        ConfigDefaults.applyTreeDefaults(response)
        return TreeValidator.validateTree(GetResponseDecoder.decodeGetResponse(response))
    }

    @Test
    fun treeJsonDecodesIntoTheModelWithDefaultsForUnknownValues() {
        val response = decode(tree())
        assertEquals("ctx-1", response.contextId)
        assertEquals("auc-1", response.auctionId)
        val tree = response.tree
        assertEquals(AdFormat.Interstitial, tree.adType)
        assertEquals(TreeStatus.Enabled, tree.status)
        assertEquals(3, tree.treeVersion)
        // The cache's size and threshold come from globals.cache. The third field is absent and
        // stays null.
        assertEquals(CacheConfig(2, 0.1, null), tree.globals.cache)
        assertEquals(0.5, tree.globals.pricefloor)

        val cpm = (tree.rounds[0] as CpmRoundResult).value
        assertEquals(RoundType.PARALLEL, cpm.execution)
        assertEquals(listOf("max", "my_target"), cpm.units.map { it.demandId })
        assertEquals(mapOf("ad_unit_id" to "u1"), cpm.units[0].extra)
        // previous_ecpm pricing keeps its coefficient list. The validation test shows it is
        // rejected without one.
        assertEquals(UnitPricing(PricingMode.PreviousEcpm, listOf(0.9, 1.1)), cpm.units[1].pricing)
        val rtb = (tree.rounds[1] as RtbRoundResult).value
        assertEquals(listOf("my_target"), rtb.demands)
        assertEquals(1000, rtb.tokenTimeoutMs)
        // The RTB round has no round_timeout_ms, and it stays null even though globals has a
        // default round timeout.
        assertNull(rtb.roundTimeoutMs)
        // Unknown execution and pricing mode of a cpm round fall back to sequential and fixed.
        val fallback = (tree.rounds[2] as CpmRoundResult).value
        assertEquals(RoundType.SEQUENTIAL, fallback.execution)
        assertEquals(PricingMode.Fixed, fallback.units[0].pricing?.mode)

        val gate = (tree.conditions[0] as GateConditionValue).value
        assertEquals("START", gate.from)
        val country = gate.cases[0].match!!
        // The country field and eq op decode into their enums.
        assertEquals(MatchFieldHolder.Country, country.ruleField)
        assertEquals(MatchRuleOp.EQ, country.op)
        // A list value becomes a MultiRuleValue with one CalculatedString per item.
        assertEquals(MultiRuleValue(listOf(CalculatedString("US"), CalculatedString("CA"))), country.ruleValue)
        assertEquals(StringValue("r2"), gate.cases[0].goTo)
        // A match on an unknown field is dropped, so that case always applies.
        assertNull(gate.cases[1].match)
        // The third case is the default. Its price floor raises the floor by 10 percent each
        // iteration, based on the best fill.
        assertEquals(true, gate.cases[2].defaultValue)
        assertEquals(
            PriceFloor(EventType.Change, 10.0, NetworkType.Percent, ValueType.Increase, PerUnit.Iteration, PriceFloorBase.BestFill),
            gate.cases[2].priceFloor,
        )

        val output = (tree.conditions[1] as RoundOutputConditionValue).value
        assertEquals("r1", output.from)
        // END decodes to a terminal target, while a node id such as g1 stays a StringValue.
        assertEquals(TerminalRouteTarget(Terminal.END), output.onFill?.goto)
        assertEquals(StringValue("g1"), output.onNoFill?.goto)
        assertEquals(EventType.Set, output.onNoFill?.priceFloor?.mode)
        // A fixed delay of 500 ms. The two fields after it are absent and stay null.
        assertEquals(LoopConfig(LoopHolder.Fixed, 500, null, null), output.loop)
        val stops = output.stopConditions!!
        assertEquals(StopMode.AllOf, stops.mode)
        // The fill condition has no op or value, and that is allowed for it. The validation test
        // shows tmax_ms is rejected without them.
        assertEquals(
            listOf(StopCondition(StopConditionType.ConsecutiveNoFills, StopConditionOp.Gte, 2.0), StopCondition(StopConditionType.Fill, null, null)),
            stops.conditions,
        )
    }

    @Test
    fun structurallyInvalidTreesAreRejected() {
        // Local helper that returns the validator's message, failing the test if decode does not
        // throw IllegalArgumentException.
        fun rejection(json: String) = assertThrows(IllegalArgumentException::class.java) { decode(json) }.message!!

        // A banner tree must carry ad_format. The same tree with ad_format decodes to a 320x50
        // BannerFormat.
        assertTrue(rejection(tree(adType = "banner")).contains("banner tree without ad_format"))
        // With ad_format the same banner tree passes.
        assertEquals(
            AdFormatOptions(BannerFormat(320, 50)),
            decode(tree("banner", """, "ad_format": {"banner": {"width": 320, "height": 50}}""")).tree.adFormat,
        )
        // Swaps the consecutive_no_fills condition for a tmax_ms one with a value but no op.
        val noOp = tree().replace("""{"type": "consecutive_no_fills", "op": "gte", "value": 2}""", """{"type": "tmax_ms", "value": 2}""")
        assertTrue(rejection(noOp).contains("comparing stop condition tmax_ms without op/value"))
        // Removes only the coefficients, leaving previous_ecpm pricing without them.
        val noCoefficients = tree().replace(""", "coefficients": [0.9, 1.1]""", "")
        assertTrue(rejection(noCoefficients).contains("previous_ecpm pricing without coefficients"))
    }
}
