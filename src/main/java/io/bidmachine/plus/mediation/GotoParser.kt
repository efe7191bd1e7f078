package io.bidmachine.plus.mediation

import org.json.JSONObject

/**
 * Parses the `on_fill`/`on_no_fill`/`on_stop_no_fill` objects of a round output condition.
 */
internal object GotoParser {
    /**
     * `goto` is required and must be one route target; `price_floor` is optional.
     */
    @JvmStatic
    fun parseGoto(json: Any?): Goto {
        // Any other type, null included, throws IllegalArgumentException naming its class.
        require(json is JSONObject) {
            "Expected a JSONObject for Goto but got ${json?.let { ClassNameUtils.getSimpleClassName(it) }}"
        }
        for (key in Goto.GOTO_KEYS) {
            require(json.has(key)) { "The required field `$key` is missing for Goto" }
        }
        // A missing or JSON-null price_floor gives no floor; any other value must parse.
        return Goto(
            RouteTargetParser.parseRouteTarget(json.get("goto")),
            if (json.isNull("price_floor")) null else PriceFloorParser.parsePriceFloor(json.get("price_floor")),
        )
    }
}
