/*
 * Decodes a JSON value into a MediationValue by trying each of two alternatives: a plain string at
 * priority 0 and a Terminal enum value at priority 1. Each attempt records either a (priority,
 * value) success or a failure message. The highest-priority success is returned only when no other
 * success shares its priority; otherwise IllegalArgumentException reports the success count and
 * the collected failure messages.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

/**
 * Parses [RouteTarget].
 */
public final class RouteTargetParser {
    public static final RouteTargetParser instance;

    static {
        instance = new RouteTargetParser();
        new HashSet<String>();
    }

    /**
     * A string that TerminalParser also accepts matches both alternatives, and the Terminal wins
     * because priority 1 beats 0; input that matches neither leaves successes empty and reaches
     * the throw with a count of 0.
     */
    public static MediationValue parseRouteTarget(Object json) {
        ArrayList successes = new ArrayList();
        ArrayList failures = new ArrayList();

        try {
            if (!(json instanceof String)) {
                String message = "Expected a String but got `" + Reflection.getOrCreateKotlinClass(json.getClass()).getSimpleName() + "`";
                throw new IllegalArgumentException(message.toString());
            }
            // Priority 0 ranks the raw string below a Terminal interpretation of the same input.
            successes.add(TuplesKt.to(0, new StringValue((String) json)));
        } catch (Exception e) {
            failures.add("Deserialization for kotlin.String failed with `" + e.getMessage() + "`.");
        }

        try {
            Terminal terminal = TerminalParser.parse(json);
            if (terminal == null) {
                String message = "Expected a valid `Terminal` enum value but got `" + Reflection.getOrCreateKotlinClass(json.getClass()).getSimpleName() + "`";
                throw new IllegalArgumentException(message.toString());
            }
            successes.add(TuplesKt.to(1, new TerminalRouteTarget(terminal)));
        } catch (Exception e) {
            failures.add("Deserialization for Terminal failed with `" + e.getMessage() + "`.");
        }

        // Picks the match with the highest priority; the earlier one wins on ties.
        Iterator iterator = successes.iterator();
        Pair best;
        if (!iterator.hasNext()) {
            best = null;
        } else {
            best = (Pair) iterator.next();
            if (iterator.hasNext()) {
                int bestPriority = ((Number) best.component1()).intValue();
                do {
                    Pair candidate = (Pair) iterator.next();
                    int priority = ((Number) candidate.component1()).intValue();
                    if (bestPriority < priority) {
                        best = candidate;
                        bestPriority = priority;
                    }
                } while (iterator.hasNext());
            }
        }

        if (best != null) {
            // Counts the successes that sit at the best priority; throwCountOverflow is reached
            // only if the count wraps past Integer.MAX_VALUE.
            int matches = 0;
            for (int i = 0; i < successes.size(); i++) {
                Pair candidate = (Pair) successes.get(i);
                if (((Number) candidate.component1()).intValue() == ((Number) best.getFirst()).intValue()
                        && ++matches < 0) {
                    CollectionsKt.throwCountOverflow();
                }
            }
            // With the two fixed priorities 0 and 1, each priority has at most one success, so any
            // non-empty success list passes this check.
            if (matches == 1) {
                return (MediationValue) best.getSecond();
            }
        }

        // The count in this message covers all successes, not only those at the best priority.
        throw new IllegalArgumentException("Failed deserialization for RouteTarget: " + successes.size() + " classes match result, expected exactly one best match. Detailed failure message for oneOf schemas: " + failures);
    }
}
