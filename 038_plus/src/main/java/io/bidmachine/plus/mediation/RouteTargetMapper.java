/*
 * Builds, from a rounds tree, a map from each gate or round id to the plain string targets it can
 * route to. Gate conditions from extractFirstItems are read first. Round output conditions from
 * extractSecondItems then fill in only ids not yet present, so a gate entry always wins over a
 * round with the same id. Targets that are not StringValue, such as terminal targets, are dropped.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class RouteTargetMapper {
    public static final RouteTargets buildTargetMap(Tree roundsTreeData) {
        Map targets = MapsKt.createMapBuilder();
        Iterator iterator = TreeItemExtractor.extractFirstItems(roundsTreeData).iterator();
        while (iterator.hasNext()) {
            GateCondition gateCondition = (GateCondition) iterator.next();
            String gateId = gateCondition.id;
            // Example: a gate "g1" with cases going to StringValue "r2" and to a
            // TerminalRouteTarget yields g1 -> ["r2"]; a gate with no string targets still gets an
            // empty list.
            ArrayList targetsForThisGate = new ArrayList();
            Iterator caseIterator = gateCondition.cases.iterator();
            while (caseIterator.hasNext()) {
                GateCase gateCase = (GateCase) caseIterator.next();
                Object candidateTarget = gateCase.goTo;
                String validTarget = null;
                if (candidateTarget instanceof StringValue) {
                    validTarget = ((StringValue) candidateTarget).value;
                }
                if (validTarget != null) {
                    targetsForThisGate.add(validTarget);
                }
            }
            // A later gate with the same id replaces the earlier list, since put overwrites.
            targets.put(gateId, targetsForThisGate);
        }
        iterator = TreeItemExtractor.extractSecondItems(roundsTreeData).iterator();
        while (iterator.hasNext()) {
            RoundOutputCondition condition = (RoundOutputCondition) iterator.next();
            // Among rounds sharing a from id, only the first is used, because later ones find the
            // key already present.
            if (!targets.containsKey(condition.from)) {
                String key = condition.from;

                // The order is onFill, onNoFill, onStopNoFill; absent handlers and null goto
                // targets are dropped before the StringValue filter.
                Iterable candidateTargets = CollectionsKt.listOfNotNull(new DefaultsHolder[]{
                        condition.onFill != null ? condition.onFill.gotoTarget : null,
                        condition.onNoFill != null ? condition.onNoFill.gotoTarget : null,
                        condition.onStopNoFill != null ? condition.onStopNoFill.gotoTarget : null
                });

                ArrayList ruleSpecificTargets = new ArrayList();
                for (DefaultsHolder candidateTarget : (Iterable<DefaultsHolder>) candidateTargets) {
                    String validTarget = null;
                    if (candidateTarget instanceof StringValue) {
                        validTarget = ((StringValue) candidateTarget).value;
                    }
                    if (validTarget != null) {
                        ruleSpecificTargets.add(validTarget);
                    }
                }

                targets.put(key, ruleSpecificTargets);
            }
        }
        Map targetMap = MapsKt.build(targets);
        return new RouteTargets(targetMap);
    }
}
