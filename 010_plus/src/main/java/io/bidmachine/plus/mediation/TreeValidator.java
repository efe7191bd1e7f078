/*
 * Checks a decoded GetResponse against structural rules in a fixed order and throws
 * IllegalArgumentException at the first breach, so each call reports at most one error. Banner
 * trees must carry an ad format, comparing stop conditions on routes must have both op and value,
 * pricing of the listed types on bidder round items must have valid coefficients, and ask_server
 * fallbacks on gate cases must match their declared type. Each pass flattens part of the tree
 * through TreeRoundFilters and then scans for the first offender.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

/** Runs the validation passes and returns the given [GetResponse] unchanged on success, or throws. */
public abstract class TreeValidator {
    /** Stop‑condition types that require an operator and a reference value. */
    public static final Set stopConditionTypes = SetsKt.setOf(new StopConditionType[]{StopConditionType.ConsecutiveNoFills, StopConditionType.IterationCount, StopConditionType.CpmThreshold, StopConditionType.TmaxMs, StopConditionType.FloorBelow});
    /** Pricing types whose coefficients must be finite and strictly positive. */
    public static final Set pricingConditionTypes = SetsKt.setOf(new PricingHolder[]{PricingHolder.PreviousEcpm, PricingHolder.BestFill});

    /**
     * Returns the very response it was given when every check passes, so callers can chain it
     * directly after parsing.
     */
    public static final GetResponse validateTree(GetResponse response) {
        AuctionTree tree = response.tree;
        // Only banner trees need adFormat; other ad types may leave it null.
        if (tree.adType == TreeAdType.Banner && tree.adFormat == null) {
            throw new IllegalArgumentException("Structural decoding error: banner tree without ad_format");
        }

        // Stop conditions come from the route specs that collectClickTrackers returns, and routes
        // without stop conditions are skipped.
        ArrayList routes = TreeRoundFilters.collectClickTrackers(tree);
        ArrayList stopConditionsList = new ArrayList();
        for (int i = 0; i < routes.size(); i++) {
            StopConditions stopConditions = ((RouteSpec) routes.get(i)).stopConditions;
            if (stopConditions != null) {
                stopConditionsList.add(stopConditions);
            }
        }

        ArrayList conditions = new ArrayList();
        for (int i = 0; i < stopConditionsList.size(); i++) {
            // All routes' condition lists are joined in route order, so the reported condition is
            // the first incomplete one in that order.
            CollectionsKt.addAll(conditions, ((StopConditions) stopConditionsList.get(i)).conditions);
        }

        StopCondition incompleteCondition = null;
        for (int i = 0; i < conditions.size(); i++) {
            StopCondition condition = (StopCondition) conditions.get(i);
            // Comparing conditions need both an operator and a value.
            if (stopConditionTypes.contains(condition.type) && (condition.op == null || condition.value == null)) {
                incompleteCondition = condition;
                break;
            }
        }

        if (incompleteCondition != null) {
            String message = "Structural decoding error: comparing stop condition " + incompleteCondition.type.name + " without op/value";
            throw new IllegalArgumentException(message.toString());
        }

        ArrayList bidders = response.tree.bidders;
        ArrayList bidderEntries = new ArrayList();
        for (int i = 0; i < bidders.size(); i++) {
            Object entry = bidders.get(i);
            // Entries in bidders that are not Bidder instances are ignored, so only Bidder round
            // items have their pricing checked.
            if (entry instanceof Bidder) {
                bidderEntries.add(entry);
            }
        }

        ArrayList roundItems = new ArrayList();
        for (int i = 0; i < bidderEntries.size(); i++) {
            CollectionsKt.addAll(roundItems, ((Bidder) bidderEntries.get(i)).spec.items);
        }

        ArrayList pricings = new ArrayList();
        for (int i = 0; i < roundItems.size(); i++) {
            Pricing pricing = ((RoundItem) roundItems.get(i)).pricing;
            if (pricing != null) {
                pricings.add(pricing);
            }
        }

        Pricing invalidPricing = null;
        search:
        for (int i = 0; i < pricings.size(); i++) {
            Pricing pricing = (Pricing) pricings.get(i);
            // Pricing of any other type is not checked, even when its coefficients are missing.
            if (!pricingConditionTypes.contains(pricing.type)) {
                continue;
            }
            List coefficients = pricing.coefficients;
            // For the checked types, a null or empty coefficient list already counts as invalid.
            if (coefficients == null || coefficients.isEmpty()) {
                invalidPricing = pricing;
                break;
            }
            Iterator iterator = coefficients.iterator();
            while (iterator.hasNext()) {
                double coefficient = ((Number) iterator.next()).doubleValue();
                // abs(c) <= MAX_VALUE is false for infinities and NaN, and c > 0.0 is false for
                // zero, negatives and NaN; for example, [1.2, 0.0] fails on 0.0 while [0.5, 2.0]
                // passes.
                if (!(Math.abs(coefficient) <= Double.MAX_VALUE) || !(coefficient > 0.0)) {
                    invalidPricing = pricing;
                    // The labelled break leaves both loops at the first bad coefficient.
                    break search;
                }
            }
        }

        if (invalidPricing != null) {
            String message = "Structural decoding error: " + invalidPricing.type.name + " pricing without finite positive coefficients";
            throw new IllegalArgumentException(message.toString());
        }

        ArrayList gates = TreeRoundFilters.collectImpressionTrackers(response.tree);
        ArrayList cases = new ArrayList();
        for (int i = 0; i < gates.size(); i++) {
            CollectionsKt.addAll(cases, ((GateSpec) gates.get(i)).cases);
        }

        ArrayList askRequests = new ArrayList();
        for (int i = 0; i < cases.size(); i++) {
            // Cases with no fallback, or with a fallback that has no askRequest, are skipped.
            CaseFallback fallback = ((CaseSpec) cases.get(i)).fallback;
            AskRequest askRequest;
            if (fallback != null) {
                askRequest = fallback.askRequest;
            } else {
                askRequest = null;
            }
            if (askRequest != null) {
                askRequests.add(askRequest);
            }
        }

        AskRequest mismatchedRequest = null;
        for (int i = 0; i < askRequests.size(); i++) {
            AskRequest askRequest = (AskRequest) askRequests.get(i);
            AskProcessor value = askRequest.value;
            AskType type = askRequest.type;
            // The fallback value has to match the declared ask type.
            if (value instanceof AskBoolean) {
                if (type == AskType.Boolean) {
                    continue;
                }
            } else if (value instanceof AskNumber) {
                if (type == AskType.Number) {
                    continue;
                }
            } else {
                // A value that is none of the three kinds, including null, throws
                // NoWhenBranchMatchedException instead of IllegalArgumentException.
                if (!(value instanceof AskString)) {
                    throw new NoWhenBranchMatchedException();
                }
                if (type == AskType.String) {
                    continue;
                }
            }
            mismatchedRequest = askRequest;
            break;
        }

        if (mismatchedRequest != null) {
            String message = "Structural decoding error: ask_server " + mismatchedRequest.name + " fallback is not " + mismatchedRequest.type.name;
            throw new IllegalArgumentException(message.toString());
        }

        return response;
    }
}
