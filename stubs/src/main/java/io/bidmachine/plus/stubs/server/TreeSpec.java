// Stand-in for the mediation server (not part of the SDK): the auction tree one placement of
// MediationServerStub answers, with builders for rounds, units, conditions and price floors that
// write the JSON the SDK's tree parsers read. Missing ids, uids and timeouts are filled in here.
package io.bidmachine.plus.stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TreeSpec {

    /** Route target that ends the tree. */
    public static final String END = "END";

    static final int DEFAULT_UNIT_TIMEOUT_MS = 5_000;
    private static final AtomicLong UIDS = new AtomicLong(1_000);

    final String treeId;
    final int version;
    private String status = "enabled";
    private int treeTimeoutMs = 20_000;
    private int defaultRoundTimeoutMs = 10_000;
    private Double pricefloor;
    private JSONObject cache;
    private final List<Round> rounds = new ArrayList<>();
    private final List<Object> conditions = new ArrayList<>();

    TreeSpec(String treeId, int version) {
        this.treeId = treeId;
        this.version = version;
    }

    static long nextUid() {
        return UIDS.incrementAndGet();
    }

    // ---- tree ----

    public synchronized TreeSpec round(Round round) {
        rounds.add(round);
        return this;
    }

    public synchronized TreeSpec condition(Output output) {
        conditions.add(output);
        return this;
    }

    public synchronized TreeSpec condition(Gate gate) {
        conditions.add(gate);
        return this;
    }

    /** A condition object written by the caller, sent as it is. */
    public synchronized TreeSpec condition(JSONObject raw) {
        conditions.add(raw);
        return this;
    }

    /** "enabled" (default) or "disabled". */
    public synchronized TreeSpec status(String status) {
        this.status = status;
        return this;
    }

    public synchronized TreeSpec treeTimeoutMs(int ms) {
        this.treeTimeoutMs = ms;
        return this;
    }

    public synchronized TreeSpec defaultRoundTimeoutMs(int ms) {
        this.defaultRoundTimeoutMs = ms;
        return this;
    }

    public synchronized TreeSpec pricefloor(double pricefloor) {
        this.pricefloor = pricefloor;
        return this;
    }

    /** globals.cache; null leaves a field out. */
    public synchronized TreeSpec cache(Integer cacheSize, Double threshold, Boolean forceWaterfallLaunch) {
        JSONObject json = new JSONObject();
        put(json, "cache_size", cacheSize);
        put(json, "threshold", threshold);
        put(json, "force_waterfall_launch", forceWaterfallLaunch);
        this.cache = json;
        return this;
    }

    synchronized JSONObject toJson(String adType, String placementId, JSONObject adFormat) throws JSONException {
        JSONObject globals = new JSONObject()
                .put("tree_timeout_ms", treeTimeoutMs)
                .put("default_round_timeout_ms", defaultRoundTimeoutMs);
        put(globals, "pricefloor", pricefloor);
        put(globals, "cache", cache);
        JSONArray roundsJson = new JSONArray();
        for (int i = 0; i < rounds.size(); i++) {
            roundsJson.put(rounds.get(i).toJson("round_" + (i + 1), defaultRoundTimeoutMs));
        }
        JSONArray conditionsJson = new JSONArray();
        for (Object condition : conditions) {
            if (condition instanceof Output) conditionsJson.put(((Output) condition).json);
            else if (condition instanceof Gate) conditionsJson.put(((Gate) condition).json);
            else conditionsJson.put(condition);
        }
        JSONObject tree = new JSONObject()
                .put("tree_id", treeId)
                .put("ad_type", adType)
                .put("status", status)
                .put("tree_version", version)
                .put("globals", globals)
                .put("rounds", roundsJson)
                .put("conditions", conditionsJson)
                .put("placement_id", placementId);
        put(tree, "ad_format", adFormat);
        return tree;
    }

    // ---- rounds ----

    public static Round sequential(String id, Unit... units) {
        return new Round(id, "cpm", "sequential", units, null);
    }

    public static Round parallel(String id, Unit... units) {
        return new Round(id, "cpm", "parallel", units, null);
    }

    /** An RTB round asking the given demands for bid tokens. */
    public static Round rtb(String id, String... demandIds) {
        return new Round(id, "rtb", "parallel", null, demandIds);
    }

    public static final class Round {
        private final String id;
        private final String type;
        private final String execution;
        private final Unit[] units;
        private final String[] demands;
        private Integer timeoutMs;
        private Double pricefloor;
        private int tokenTimeoutMs = 3_000;

        Round(String id, String type, String execution, Unit[] units, String[] demands) {
            this.id = id;
            this.type = type;
            this.execution = execution;
            this.units = units;
            this.demands = demands;
        }

        public Round timeoutMs(int ms) {
            this.timeoutMs = ms;
            return this;
        }

        public Round pricefloor(double pricefloor) {
            this.pricefloor = pricefloor;
            return this;
        }

        public Round tokenTimeoutMs(int ms) {
            this.tokenTimeoutMs = ms;
            return this;
        }

        JSONObject toJson(String fallbackId, int defaultTimeoutMs) throws JSONException {
            JSONObject json = new JSONObject()
                    .put("id", id != null ? id : fallbackId)
                    .put("type", type)
                    .put("execution", execution)
                    .put("round_timeout_ms", timeoutMs != null ? timeoutMs : defaultTimeoutMs);
            put(json, "pricefloor", pricefloor);
            if (units != null) {
                JSONArray list = new JSONArray();
                for (Unit unit : units) list.put(unit.toJson());
                json.put("units", list);
            } else {
                JSONArray list = new JSONArray();
                for (String demand : demands) list.put(demand);
                json.put("demands", list).put("token_timeout_ms", tokenTimeoutMs);
            }
            return json;
        }
    }

    // ---- units ----

    /** A CPM unit; {@code extra} carries the network's ad unit id, e.g. {"ad_unit_id": ".."}. */
    public static Unit unit(String demandId, double price, Map<String, ?> extra) {
        return new Unit(demandId, price, extra);
    }

    public static final class Unit {
        private final String demandId;
        private final double price;
        private final Map<String, ?> extra;
        private final long uid = nextUid();
        private int timeoutMs = DEFAULT_UNIT_TIMEOUT_MS;
        private String pricingMode;
        private double[] coefficients;
        private Boolean alwaysExposed;
        private Boolean notifyOnLoaded;
        private Integer maxLiveInstances;

        Unit(String demandId, double price, Map<String, ?> extra) {
            this.demandId = demandId;
            this.price = price;
            this.extra = new LinkedHashMap<>(extra);
        }

        public Unit timeoutMs(int ms) {
            this.timeoutMs = ms;
            return this;
        }

        /** pricing {mode, coefficients}: "fixed", "previous_ecpm", "best_fill" or "off". */
        public Unit pricing(String mode, double... coefficients) {
            this.pricingMode = mode;
            this.coefficients = coefficients.length == 0 ? null : coefficients;
            return this;
        }

        public Unit alwaysExposed(boolean value) {
            this.alwaysExposed = value;
            return this;
        }

        public Unit notifyOnLoaded(boolean value) {
            this.notifyOnLoaded = value;
            return this;
        }

        public Unit maxLiveInstances(int count) {
            this.maxLiveInstances = count;
            return this;
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject()
                    .put("demand_id", demandId)
                    .put("uid", uid)
                    .put("price", price)
                    .put("extra", new JSONObject(extra))
                    .put("timeout_ms", timeoutMs);
            if (pricingMode != null) {
                JSONObject pricing = new JSONObject().put("mode", pricingMode);
                if (coefficients != null) {
                    JSONArray list = new JSONArray();
                    for (double c : coefficients) list.put(c);
                    pricing.put("coefficients", list);
                }
                json.put("pricing", pricing);
            }
            put(json, "should_always_be_exposed", alwaysExposed);
            put(json, "notify_on_loaded", notifyOnLoaded);
            put(json, "max_live_instances", maxLiveInstances);
            return json;
        }
    }

    // ---- conditions ----

    /** Output condition of round {@code from}: where to go on fill / no fill / stop, loop and stops. */
    public static Output output(String id, String from) {
        return new Output(id, from);
    }

    public static final class Output {
        final JSONObject json = new JSONObject();

        Output(String id, String from) {
            put(json, "id", id);
            put(json, "type", "round_output");
            put(json, "from", from);
        }

        public Output onFill(String target) {
            return route("on_fill", target, null);
        }

        public Output onNoFill(String target) {
            return route("on_no_fill", target, null);
        }

        public Output onStopNoFill(String target) {
            return route("on_stop_no_fill", target, null);
        }

        /** {@code key} is on_fill, on_no_fill or on_stop_no_fill; {@code priceFloor} may be null. */
        public Output route(String key, String target, JSONObject priceFloor) {
            JSONObject go = new JSONObject();
            put(go, "goto", target);
            put(go, "price_floor", priceFloor);
            put(json, key, go);
            return this;
        }

        /** Re-runs the round every {@code frequencyMs} (delay_strategy "fixed"). */
        public Output loop(int frequencyMs) {
            JSONObject loop = new JSONObject();
            put(loop, "delay_strategy", "fixed");
            put(loop, "frequency_ms", frequencyMs);
            return loop(loop);
        }

        /** A loop object written by the caller: {delay_strategy, frequency_ms?, delays_ms?, backoff_after?}. */
        public Output loop(JSONObject loop) {
            put(json, "loop", loop);
            return this;
        }

        /** stop_conditions with mode "all_of" when {@code allOf}, else "any_of". */
        public Output stopWhen(boolean allOf, JSONObject... conditions) {
            JSONArray list = new JSONArray();
            for (JSONObject condition : conditions) list.put(condition);
            JSONObject stops = new JSONObject();
            put(stops, "mode", allOf ? "all_of" : "any_of");
            put(stops, "conditions", list);
            put(json, "stop_conditions", stops);
            return this;
        }
    }

    /** A stop condition without comparison: "fill" or "no_fill". */
    public static JSONObject stop(String type) {
        JSONObject json = new JSONObject();
        put(json, "type", type);
        return json;
    }

    /** A comparing stop condition, e.g. stop("consecutive_no_fills", "gte", 2). */
    public static JSONObject stop(String type, String op, double value) {
        JSONObject json = stop(type);
        put(json, "op", op);
        put(json, "value", value);
        return json;
    }

    /** Gate entered from {@code from}; its cases run in order. */
    public static Gate gate(String id, String from) {
        return new Gate(id, from);
    }

    public static final class Gate {
        final JSONObject json = new JSONObject();
        private final JSONArray cases = new JSONArray();
        private JSONObject last;

        Gate(String id, String from) {
            put(json, "id", id);
            put(json, "type", "gate");
            put(json, "from", from);
            put(json, "cases", cases);
        }

        /** Case matching {field, op, value}, e.g. when("country", "eq", "US", "r2"); value may be a list. */
        public Gate when(String field, String op, Object value, String target) {
            JSONObject match = new JSONObject();
            put(match, "field", field);
            put(match, "op", op);
            put(match, "value", JSONObject.wrap(value));
            return addCase(target, match);
        }

        /** The default case. */
        public Gate otherwise(String target) {
            addCase(target, null);
            put(last, "default", true);
            return this;
        }

        private Gate addCase(String target, JSONObject match) {
            last = new JSONObject();
            put(last, "goto", target);
            put(last, "match", match);
            cases.put(last);
            return this;
        }
    }

    /** price_floor {mode, value}: mode "set" (value is the floor) or "change". */
    public static JSONObject priceFloor(String mode, double value) {
        JSONObject json = new JSONObject();
        put(json, "mode", mode);
        put(json, "value", value);
        return json;
    }

    /**
     * price_floor for mode "change": type "percent"/"absolute", direction "increase"/"decrease",
     * per "iteration"/"round", base "current"/"best_fill"; null leaves a field out.
     */
    public static JSONObject priceFloor(String mode, double value, String type, String direction, String per, String base) {
        JSONObject json = priceFloor(mode, value);
        put(json, "type", type);
        put(json, "direction", direction);
        put(json, "per", per);
        put(json, "base", base);
        return json;
    }

    /** Puts {@code value} unless it is null (org.json's put throws a checked exception). */
    static void put(JSONObject json, String key, Object value) {
        if (value == null) return;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
