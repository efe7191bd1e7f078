/*
 * Runs structural checks on a decoded GetResponse and returns it unchanged when they all pass. In
 * order, it checks that a banner tree has an ad format, that each comparing stop condition among
 * the extracted items has both an operator and a value, and that each unit pricing in a
 * coefficient-based mode has a non-empty coefficient list. The first failure throws
 * IllegalArgumentException with a message naming the offending type or mode code.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public abstract class TreeValidator {

    public static final GetResponse validateTree(GetResponse response) {
        Tree tree = response.tree;
        // Trees that are not banners may leave adFormat null.
        if (tree.adType == AdFormat.Banner) {
            if (tree.adFormat == null) {
                throw new IllegalArgumentException("Structural decoding error: banner tree without ad_format");
            }
        }
        // The extracted items are treated as RoundOutputCondition; items with null stopConditions
        // are skipped, and the conditions of the rest are flattened into one list.
        ArrayList items = TrackerExtractor.extractClickTrackers(tree);
        ArrayList arrayList2 = new ArrayList();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            StopConditions stopConditions = ((RoundOutputCondition) it.next()).stopConditions;
            if (stopConditions != null) {
                arrayList2.add(stopConditions);
            }
        }
        ArrayList arrayList3 = new ArrayList();
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            CollectionsKt.addAll(arrayList3, ((StopConditions) it2.next()).conditions);
        }

        // first comparing stop condition that lacks an operator or a value
        Object invalidCondition = null;
        Iterator it3 = arrayList3.iterator();
        while (it3.hasNext()) {
            Object next = it3.next();
            StopCondition stopCondition = (StopCondition) next;
            // Only types in stopConditionTypes must have op and ruleValue, so other types pass
            // without them. For example, a CpmThreshold condition with op set but ruleValue null
            // fails here.
            if (stopConditionTypes.contains(stopCondition.type)) {
                StopConditionOp comparisonOperator = stopCondition.op;
                Double d = stopCondition.ruleValue;
                if (comparisonOperator == null || d == null) {
                    invalidCondition = next;
                    break;
                }
            }
        }

        // Pricing is checked only after all stop conditions have passed, so a response with both
        // kinds of fault reports the stop condition.
        if (invalidCondition == null) {
            ArrayList rounds = tree.rounds;
            ArrayList arrayList4 = new ArrayList();
            Iterator it4 = rounds.iterator();
            while (it4.hasNext()) {
                Object next3 = it4.next();
                // Only CpmRoundResult rounds are inspected; units in other kinds of round are not
                // checked for pricing.
                if (next3 instanceof CpmRoundResult) {
                    arrayList4.add(next3);
                }
            }
            ArrayList arrayList5 = new ArrayList();
            Iterator it5 = arrayList4.iterator();
            while (it5.hasNext()) {
                CollectionsKt.addAll(arrayList5, ((CpmRoundResult) it5.next()).value.units);
            }
            ArrayList arrayList6 = new ArrayList();
            Iterator it6 = arrayList5.iterator();
            while (it6.hasNext()) {
                // Units that have no pricing are skipped.
                UnitPricing unitPricing = ((MediationUnit) it6.next()).pricing;
                if (unitPricing != null) {
                    arrayList6.add(unitPricing);
                }
            }

            // first pricing of a coefficient-based mode that has no coefficients
            Object invalidPricing = null;
            Iterator it7 = arrayList6.iterator();
            while (it7.hasNext()) {
                Object next = it7.next();
                UnitPricing unitPricing2 = (UnitPricing) next;
                // For example, a BestFill pricing whose coefficients list is null or empty fails,
                // while a PreviousEcpm pricing that has at least one coefficient passes.
                if (pricingRuleTypes.contains(unitPricing2.mode)) {
                    Collection collection = unitPricing2.coefficients;
                    if (collection == null || collection.isEmpty()) {
                        invalidPricing = next;
                        break;
                    }
                }
            }

            UnitPricing unitPricing3 = (UnitPricing) invalidPricing;
            if (unitPricing3 == null) {
                return response;
            }
            throw new IllegalArgumentException(("Structural decoding error: " + unitPricing3.mode.code + " pricing without coefficients").toString());
        }

        StopCondition stopCondition2 = (StopCondition) invalidCondition;
        throw new IllegalArgumentException(("Structural decoding error: comparing stop condition " + stopCondition2.type.code + " without op/value").toString());
    }

    /**
     * Stop condition types that the check treats as comparing, each of which must carry both op
     * and ruleValue.
     */
    public static final Set stopConditionTypes = SetsKt.setOf(new StopConditionType[]{StopConditionType.ConsecutiveNoFills, StopConditionType.IterationCount, StopConditionType.CpmThreshold, StopConditionType.TmaxMs, StopConditionType.FloorBelow});

    /**
     * Pricing modes that must carry at least one coefficient.
     */
    public static final Set pricingRuleTypes = SetsKt.setOf(new PricingMode[]{PricingMode.PreviousEcpm, PricingMode.BestFill});
}
