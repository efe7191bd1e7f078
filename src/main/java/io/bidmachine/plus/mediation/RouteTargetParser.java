/*
 * Resolves a route target that may be either a plain string or a Terminal value. Each variant is
 * tried in turn, and successes are recorded with a specificity of 0 for the string and 1 for the
 * terminal. The single result with the highest specificity is returned. A failure only adds a
 * message to errors, which appears in the exception thrown when nothing matches.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

public final class RouteTargetParser {
    public static final RouteTargetParser INSTANCE = new RouteTargetParser();

    static {
        new HashSet();
    }

    // Tries every oneOf variant and accepts only a unique match with the highest specificity.
    public static DefaultsHolder parseRouteTarget(Object jsonData) {
        ArrayList successfulResults = new ArrayList();
        ArrayList errors = new ArrayList();
        try {
            // A null input fails too: building the message calls getClass on null, and the
            // resulting NullPointerException is caught and recorded like any other failure.
            if (!(jsonData instanceof String)) {
                throw new IllegalArgumentException("Expected a String but got `" + Reflection.getOrCreateKotlinClass(jsonData.getClass()).getSimpleName() + "`");
            }
            successfulResults.add(TuplesKt.to(0, new StringValue((String) jsonData)));
        } catch (Exception e) {
            errors.add("Deserialization for kotlin.String failed with `" + e.getMessage() + "`.");
        }
        try {
            TerminalLookup.INSTANCE.getClass();
            // A string that TerminalLookup.forValue recognizes succeeds in both branches, and the
            // terminal result then wins on specificity.
            Terminal terminal = TerminalLookup.forValue(jsonData);
            if (terminal == null) {
                throw new IllegalArgumentException("Expected a valid `Terminal` enum value but got `" + Reflection.getOrCreateKotlinClass(jsonData.getClass()).getSimpleName() + "`");
            }
            successfulResults.add(TuplesKt.to(1, new TerminalRouteTarget(terminal)));
        } catch (Exception e) {
            errors.add("Deserialization for Terminal failed with `" + e.getMessage() + "`.");
        }
        Object bestResult = null;
        Iterator resultIterator = successfulResults.iterator();
        if (resultIterator.hasNext()) {
            bestResult = resultIterator.next();
            int highestSpecificity = ((Number) ((Pair) bestResult).component1()).intValue();
            while (resultIterator.hasNext()) {
                Object currentResult = resultIterator.next();
                int currentSpecificity = ((Number) ((Pair) currentResult).component1()).intValue();
                // Strict less-than keeps the earliest result when specificities are equal.
                if (highestSpecificity < currentSpecificity) {
                    bestResult = currentResult;
                    highestSpecificity = currentSpecificity;
                }
            }
        }
        Pair bestResultPair = (Pair) bestResult;
        if (bestResultPair != null) {
            int finalHighestSpecificity = ((Number) bestResultPair.getFirst()).intValue();
            int matchCount = 0;
            for (Object result : successfulResults) {
                if (((Number) ((Pair) result).component1()).intValue() == finalHighestSpecificity && ++matchCount < 0) {
                    CollectionsKt.throwCountOverflow();
                }
            }
            // With specificities 0 and 1 the top one is always unique, so any success returns here
            // and the throw below is reached only when both branches failed.
            if (matchCount == 1) {
                return (DefaultsHolder) bestResultPair.getSecond();
            }
        }
        // The count in the message covers all successes, not only those tied at the top.
        throw new IllegalArgumentException("Failed deserialization for RouteTarget: " + successfulResults.size() + " classes match result, expected exactly one best match. Detailed failure message for oneOf schemas: " + errors);
    }
}
