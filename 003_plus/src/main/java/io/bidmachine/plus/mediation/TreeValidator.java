/*
 * Runs structural checks on a decoded GetResponse and returns it unchanged when all of them pass.
 * Four checks run in order. A banner tree must carry an ad format. Comparing stop conditions in
 * round pricing rules need both op and value. Previous-eCPM or best-fill unit pricing needs finite
 * positive coefficients. Ask-server gate fallbacks must hold a value of their declared type. The
 * first item that fails any check stops validation with an IllegalArgumentException naming it.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public abstract class TreeValidator {
    /**
     * Unit pricing kinds that must come with a non-empty list of finite positive coefficients.
     */
    public static final Set pricingKinds = SetsKt.setOf(new PricingKind[] {PricingKind.PreviousEcpm, PricingKind.BestFill});
    /**
     * Rule kinds treated as comparing stop conditions, each of which needs both an operator and a
     * value.
     */
    public static final Set stopConditionKinds = SetsKt.setOf(new StepTarget[] {StepTarget.ConsecutiveNoFills, StepTarget.IterationCount, StepTarget.CpmThreshold, StepTarget.TmaxMs, StepTarget.FloorBelow});

    public static final GetResponse validate(GetResponse response) {
        Object found;
        AuctionTree auctionTree = response.tree;
        // Only banner trees require ad_format; other formats may leave it null.
        if (auctionTree.format == AdFormat2.Banner && auctionTree.adFormat == null) {
            throw new IllegalArgumentException("Structural decoding error: banner tree without ad_format");
        }
        // Rounds come from TreeFlattener; rounds without pricing are skipped, and the rules of the
        // rest are pooled into one list.
        ArrayList flattenRounds = TreeFlattener.flattenRounds(auctionTree);
        ArrayList arrayList = new ArrayList();
        Iterator it = flattenRounds.iterator();
        while (it.hasNext()) {
            PricingRule pricingRule = ((AuctionRound) it.next()).pricing;
            if (pricingRule != null) {
                arrayList.add(pricingRule);
            }
        }
        ArrayList arrayList2 = new ArrayList();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            CollectionsKt.addAll(arrayList2, ((PricingRule) it2.next()).rules);
        }
        Iterator it3 = arrayList2.iterator();
        // Linear search for the first offending rule. found is reused by every check and set to
        // null whenever a search runs out.
        while (true) {
            if (!it3.hasNext()) {
                found = null;
                break;
            }
            found = it3.next();
            RuleContext ruleContext = (RuleContext) found;
            if (stopConditionKinds.contains(ruleContext.kind) && (ruleContext.op == null || ruleContext.value == null)) {
                break;
            }
        }
        RuleContext ruleContext2 = (RuleContext) found;
        if (ruleContext2 != null) {
            throw new IllegalArgumentException(("Structural decoding error: comparing stop condition " + ruleContext2.kind.label + " without op/value").toString());
        }
        ArrayList arrayList3 = new ArrayList();
        // Units are gathered only from the tree's top-level values that are CpmRoundValue, not
        // from the flattened rounds used above.
        Iterator it4 = auctionTree.values.iterator();
        while (it4.hasNext()) {
            Object next = it4.next();
            if (next instanceof CpmRoundValue) {
                arrayList3.add(next);
            }
        }
        ArrayList arrayList4 = new ArrayList();
        Iterator it5 = arrayList3.iterator();
        while (it5.hasNext()) {
            CollectionsKt.addAll(arrayList4, ((CpmRoundValue) it5.next()).value.units);
        }
        ArrayList arrayList5 = new ArrayList();
        Iterator it6 = arrayList4.iterator();
        while (it6.hasNext()) {
            PricingFormula pricingFormula = ((MediationUnit) it6.next()).pricing;
            if (pricingFormula != null) {
                arrayList5.add(pricingFormula);
            }
        }
        Iterator it7 = arrayList5.iterator();
        search:
        while (true) {
            if (!it7.hasNext()) {
                found = null;
                break;
            }
            found = it7.next();
            PricingFormula pricingFormula2 = (PricingFormula) found;
            // A formula fails when its list is null or empty, or when any coefficient is zero,
            // negative, infinite or NaN. NaN fails because Double.compare ranks it above
            // MAX_VALUE. For example, [1.0, 0.5] passes and [1.0, 0.0] fails.
            if (pricingKinds.contains(pricingFormula2.kind)) {
                List list = pricingFormula2.coefficients;
                if (list == null || list.isEmpty()) {
                    break;
                }
                if (!list.isEmpty()) {
                    Iterator it8 = list.iterator();
                    while (it8.hasNext()) {
                        double doubleValue = ((Number) it8.next()).doubleValue();
                        if (Double.compare(Math.abs(doubleValue), Double.MAX_VALUE) > 0 || Double.compare(doubleValue, 0.0d) <= 0) {
                            break search;
                        }
                    }
                }
            }
        }
        PricingFormula pricingFormula3 = (PricingFormula) found;
        if (pricingFormula3 != null) {
            throw new IllegalArgumentException(("Structural decoding error: " + pricingFormula3.kind.label + " pricing without finite positive coefficients").toString());
        }
        ArrayList flattenAskServerSteps = TreeFlattener.flattenAskServerSteps(response.tree);
        ArrayList arrayList6 = new ArrayList();
        Iterator it9 = flattenAskServerSteps.iterator();
        while (it9.hasNext()) {
            CollectionsKt.addAll(arrayList6, ((AskServerStep) it9.next()).gateOptions);
        }
        ArrayList arrayList7 = new ArrayList();
        Iterator it10 = arrayList6.iterator();
        while (it10.hasNext()) {
            FieldMatch fieldMatch = ((GateOption) it10.next()).match;
            // Gate options without a match, and matches without a fallback, are not checked.
            FallbackValue fallbackValue2 = fieldMatch != null ? fieldMatch.fallback : null;
            if (fallbackValue2 != null) {
                arrayList7.add(fallbackValue2);
            }
        }
        Iterator it11 = arrayList7.iterator();
        while (true) {
            if (!it11.hasNext()) {
                found = null;
                break;
            }
            found = it11.next();
            FallbackValue fallbackValue3 = (FallbackValue) found;
            BidValue bidValue = fallbackValue3.value;
            AuctionResponse auctionResponse = fallbackValue3.type;
            // The value's signal class must agree with the declared type; for example, a
            // NumberSignal declared Boolean fails. Any other value class throws
            // NoWhenBranchMatchedException instead of the structural error.
            if (bidValue instanceof BooleanSignal) {
                if (!(auctionResponse == AuctionResponse.Boolean)) {
                    break;
                }
            } else if (bidValue instanceof NumberSignal) {
                if (!(auctionResponse == AuctionResponse.Number)) {
                    break;
                }
            } else if (bidValue instanceof StringValue) {
                if (!(auctionResponse == AuctionResponse.String)) {
                    break;
                }
            } else {
                throw new NoWhenBranchMatchedException();
            }
        }
        FallbackValue fallbackValue4 = (FallbackValue) found;
        if (fallbackValue4 != null) {
            StringBuilder sb = new StringBuilder("Structural decoding error: ask_server ");
            sb.append(fallbackValue4.key);
            sb.append(" fallback is not ");
            sb.append(fallbackValue4.type.label);
            throw new IllegalArgumentException(sb.toString());
        }
        return response;
    }
}
