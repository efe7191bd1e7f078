/*
 * Deserializes a round that may be either an RtbRound or a CpmRound. Both parsers are tried, and
 * each success is scored by how many of that type's allowed keys the input has; the single highest
 * score wins. Parser failures are collected as messages, and a tie for the best score or no
 * successful parse throws IllegalArgumentException.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

public final class RoundDeserializer {
    public static final RoundDeserializer instance = new RoundDeserializer();

    static {
        new HashSet<>();
    }

    // Tries every round variant and keeps the one whose known keys match the input best
    public static MediationEvent deserialize(Object input) {
        // Each candidate is a Pair of the matched-key count and the wrapped event.
        ArrayList candidates = new ArrayList();
        ArrayList errors = new ArrayList();
        try {
            HashSet requiredFields = RtbRound.requiredFields;
            RtbRound item = RtbRoundParser.fromJson(input);
            int matchedKeys;
            // Input that is not an object scores 0, since only a JSONObject has keys to count.
            if (input instanceof JSONObject) {
                HashSet allowedKeys = RtbRound.allowedKeys;
                JSONObject jsonInput = (JSONObject) input;
                matchedKeys = 0;
                if (!allowedKeys.isEmpty()) {
                    Iterator keyIterator = allowedKeys.iterator();
                    while (keyIterator.hasNext()) {
                        // Counts the allowed keys present in the input; the overflow check fires
                        // only if the count wraps past Integer.MAX_VALUE.
                        if (jsonInput.has((String) keyIterator.next()) && ++matchedKeys < 0) {
                            CollectionsKt.throwCountOverflow();
                        }
                    }
                }
            } else {
                matchedKeys = 0;
            }

            // A parser that throws skips this add, so only successfully parsed variants compete.
            candidates.add(TuplesKt.to(Integer.valueOf(matchedKeys), new RtbRoundEvent(item)));
        } catch (Exception e) {
            // Only failures are recorded, and these messages appear in the final exception text.
            errors.add("Deserialization for RtbRound failed with `" + e.getMessage() + "`.");
        }

        try {
            HashSet requiredFields = CpmRound.requiredFields;
            CpmRound item = CpmRoundParser.fromJson(input);
            int matchedKeys;
            if (input instanceof JSONObject) {
                HashSet allowedKeys = CpmRound.allowedKeys;
                JSONObject jsonInput = (JSONObject) input;
                matchedKeys = 0;
                if (!allowedKeys.isEmpty()) {
                    Iterator keyIterator = allowedKeys.iterator();
                    while (keyIterator.hasNext()) {
                        if (jsonInput.has((String) keyIterator.next()) && ++matchedKeys < 0) {
                            CollectionsKt.throwCountOverflow();
                        }
                    }
                }
            } else {
                matchedKeys = 0;
            }

            candidates.add(TuplesKt.to(Integer.valueOf(matchedKeys), new CpmRoundEvent(item)));
        } catch (Exception e) {
            errors.add("Deserialization for CpmRound failed with `" + e.getMessage() + "`.");
        }

        // Finds the highest score; the strict comparison keeps the earlier candidate, RtbRound,
        // when scores are equal.
        Iterator iterator = candidates.iterator();
        Pair best;
        if (!iterator.hasNext()) {
            best = null;
        } else {
            Pair result = (Pair) iterator.next();
            if (iterator.hasNext()) {
                int maxValue = ((Number) result.component1()).intValue();
                do {
                    Pair next = (Pair) iterator.next();
                    int value = ((Number) next.component1()).intValue();
                    if (maxValue < value) {
                        result = next;
                        maxValue = value;
                    }
                } while (iterator.hasNext());
            }
            best = result;
        }

        // Counts the candidates sharing the best score. If Rtb scores 4 and Cpm 3, the Rtb event
        // is returned; if both score 3, this throws. A lone successful parse is returned even with
        // a score of 0.
        if (best != null) {
            int bestCount = 0;
            int size = candidates.size();
            for (int index = 0; index < size; index++) {
                Pair candidate = (Pair) candidates.get(index);
                if (((Number) candidate.component1()).intValue() == ((Number) best.getFirst()).intValue()
                        && ++bestCount < 0) {
                    CollectionsKt.throwCountOverflow();
                }
            }
            if (bestCount == 1) {
                return (MediationEvent) best.getSecond();
            }
        }

        // The count in this message is the number of successful parses, not the number tied for
        // best.
        throw new IllegalArgumentException("Failed deserialization for Round: " + candidates.size()
                + " classes match result, expected exactly one best match. Detailed failure message for oneOf schemas: "
                + errors);
    }
}
