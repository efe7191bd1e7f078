/*
 * Decodes a round whose JSON may match one of two shapes, RtbRound or CpmRound. Both decoders are
 * tried. Each success is scored by how many of its type's known keys the JSON contains, and each
 * failure contributes its exception message. A success is returned only when its score is strictly
 * higher than every other success; otherwise IllegalArgumentException reports how many decodes
 * succeeded, along with the collected failures.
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

public final class RoundOneOfParser {
    public static final RoundOneOfParser INSTANCE = new RoundOneOfParser();

    static {
        new HashSet();
    }

    /**
     * Example: an object that decodes as both shapes, with 4 RtbRound keys and 2 CpmRound keys,
     * yields the RtbRoundResult. Equal counts, or two failed decodes, throw.
     */
    public static Round parseRound(Object obj) {
        List results = new ArrayList();
        List failures = new ArrayList();
        try {
            HashSet baseKeys = RtbRound.BASE_KEYS;
            RtbRound value = RtbRoundDecoder.decodeRtbRound(obj);
            HashSet allKeys = RtbRound.ALL_KEYS;
            int i = 0;
            // A non-JSONObject input that still decodes scores 0, so two such successes tie.
            if (obj instanceof JSONObject) {
                JSONObject json = (JSONObject) obj;
                if ((allKeys instanceof Collection) && allKeys.isEmpty()) {
                    i = 0;
                } else {
                    Iterator it = allKeys.iterator();
                    i = 0;
                    while (it.hasNext()) {
                        // The i < 0 check only catches int overflow of the key count.
                        if (json.has((String) it.next())) {
                            i++;
                            if (i < 0) {
                                CollectionsKt.throwCountOverflow();
                            }
                        }
                    }
                }
            }
            // The score goes in the first component so that maxByOrNull can rank entries by it.
            results.add(TuplesKt.to(Integer.valueOf(i), new RtbRoundResult(value)));
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder("Deserialization for RtbRound failed with `");
            sb.append(e.getMessage());
            sb.append("`.");
            failures.add(sb.toString());
        }
        try {
            HashSet requiredKeys = CpmRound.requiredKeys;
            CpmRound value2 = CpmRoundParser.parseCpmRound(obj);
            HashSet allowedKeys = CpmRound.allowedKeys;
            int i2 = 0;
            if (obj instanceof JSONObject) {
                JSONObject json = (JSONObject) obj;
                if ((allowedKeys instanceof Collection) && allowedKeys.isEmpty()) {
                    i2 = 0;
                } else {
                    Iterator it2 = allowedKeys.iterator();
                    i2 = 0;
                    while (it2.hasNext()) {
                        if (json.has((String) it2.next())) {
                            i2++;
                            if (i2 < 0) {
                                CollectionsKt.throwCountOverflow();
                            }
                        }
                    }
                }
            }
            results.add(TuplesKt.to(Integer.valueOf(i2), new CpmRoundResult(value2)));
        } catch (Exception e2) {
            StringBuilder sb2 = new StringBuilder("Deserialization for CpmRound failed with `");
            sb2.append(e2.getMessage());
            sb2.append("`.");
            failures.add(sb2.toString());
        }
        // maxByOrNull is null only when both decoders threw, which skips straight to the
        // exception.
        Pair pair = (Pair) CollectionsKt.maxByOrNull(results, new Function1() {
            @Override
            public final Object invoke(Object obj2) {
                return (Integer) ((Pair) obj2).component1();
            }
        });
        if (pair != null) {
            int intValue = ((Number) pair.getFirst()).intValue();
            if (!results.isEmpty()) {
                Iterator it3 = results.iterator();
                int i3 = 0;
                while (it3.hasNext()) {
                    // The top entry matches itself, so a count of exactly 1 means no other success
                    // tied with it.
                    if (((Number) ((Pair) it3.next()).component1()).intValue() == intValue) {
                        i3++;
                        if (i3 < 0) {
                            CollectionsKt.throwCountOverflow();
                        }
                    }
                }
                if (i3 == 1) {
                    return (Round) pair.getSecond();
                }
            }
        }
        // This is the number of successful decodes: 2 means a tie and 0 means both failed.
        Object classesResult = results.size();

        StringBuilder sb3 = new StringBuilder();
        sb3.append("Failed deserialization for ");
        sb3.append("Round");
        sb3.append(": ");
        sb3.append(classesResult);
        sb3.append(" classes match result, expected exactly one best match. Detailed failure message for oneOf schemas: ");
        sb3.append(failures);

        String message = sb3.toString();
        throw new IllegalArgumentException(message);
    }
}
