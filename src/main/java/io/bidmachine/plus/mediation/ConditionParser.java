/*
 * Decodes a condition whose JSON may match one of two shapes, GateCondition or
 * RoundOutputCondition. Each decoder is tried in turn. A success is scored by how many of that
 * type's known keys appear in the JSON, and a failure's exception message is collected. The
 * highest score wins only if no other success shares it; otherwise the call throws
 * IllegalArgumentException listing the collected failures.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class ConditionParser {
    public static final ConditionParser INSTANCE = new ConditionParser();

    static {
        new HashSet();
    }

    /**
     * Returns the winner's wrapper cast to Defaults. Example: if the gate decodes with 3 keys
     * present and the round with 1, the gate wrapper is returned; with 2 and 2, the tie throws.
     */
    public static Defaults parseCondition(Object obj) {
        List results = new ArrayList();
        List failures = new ArrayList();
        try {
            HashSet conditionKeys = GateCondition.conditionKeys;
            GateCondition value = GateConditionDecoder.decodeGateCondition(obj);
            HashSet allowedKeys = GateCondition.allowedKeys;
            int i = 0;
            // Input that is not a JSONObject but still decodes scores 0.
            if (obj instanceof JSONObject) {
                JSONObject json = (JSONObject) obj;
                if ((allowedKeys instanceof Collection) && allowedKeys.isEmpty()) {
                    i = 0;
                } else {
                    Iterator it = allowedKeys.iterator();
                    i = 0;
                    while (it.hasNext()) {
                        // The ++i < 0 test only guards against int overflow of the key count.
                        if (json.has((String) it.next()) && (++i < 0)) {
                            CollectionsKt.throwCountOverflow();
                        }
                    }
                }
            }
            // Stored as (score, wrapper) so that maxByOrNull can rank entries by the first
            // component.
            results.add(TuplesKt.to(
                    Integer.valueOf(i),
                    new GateConditionValue(value)
            ));
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder("Deserialization for GateCondition failed with `");
            sb.append(e.getMessage());
            sb.append("`.");
            failures.add(sb.toString());
        }
        try {
            HashSet baseKeys = RoundOutputCondition.BASE_KEYS;
            RoundOutputCondition value2 = RoundOutputConditionParser.parseRoundOutputCondition(obj);
            HashSet fullKeys = RoundOutputCondition.FULL_KEYS;
            int i2 = 0;
            if (obj instanceof JSONObject) {
                JSONObject json = (JSONObject) obj;
                if ((fullKeys instanceof Collection) && fullKeys.isEmpty()) {
                    i2 = 0;
                } else {
                    Iterator it2 = fullKeys.iterator();
                    while (it2.hasNext()) {
                        if (json.has((String) it2.next()) && (++i2 < 0)) {
                            CollectionsKt.throwCountOverflow();
                        }
                    }
                }
            }
            results.add(TuplesKt.to(Integer.valueOf(i2), new RoundOutputConditionValue(value2)));
        } catch (Exception e2) {
            StringBuilder sb2 = new StringBuilder("Deserialization for RoundOutputCondition failed with `");
            sb2.append(e2.getMessage());
            sb2.append("`.");
            failures.add(sb2.toString());
        }

        // maxByOrNull returns null when both decoders failed, which falls through to the
        // exception.
        Pair pair = (Pair) CollectionsKt.maxByOrNull(results, new Function1() {
            @Override
            public final Object invoke(Object obj4) {
                return (Integer) ((Pair) obj4).component1();
            }
        });
        if (pair != null) {
            Object first = pair.getFirst();
            int intValue = ((Number) first).intValue();
            int i3 = 0;
            if (!results.isEmpty()) {
                Iterator it3 = results.iterator();
                while (it3.hasNext()) {
                    // Counts how many successes share the top score. The winner counts itself, so
                    // exactly 1 means no tie.
                    if (((Number) ((Pair) it3.next()).component1()).intValue() == intValue && (++i3 < 0)) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
            }

            if (i3 == 1) {
                return (Defaults) pair.getSecond();
            }

        }
        StringBuilder sb3 = new StringBuilder();
        sb3.append("Failed deserialization for Condition");
        sb3.append(": ");
        // results.size() is the number of successful decodes, not the number of tied entries. It
        // is 2 on a tie and 0 when both decoders failed.
        sb3.append(results.size());
        sb3.append(" classes match result, expected exactly one best match. Detailed failure message for oneOf schemas: ");
        sb3.append(failures);
        throw new IllegalArgumentException(sb3.toString());
    }
}
