/*
 * Gates take precedence over routes that share a name, because the route pass skips any key
 * already present. A repeated gate name keeps only the later gate's targets, since put replaces
 * the earlier entry. Non-string targets are dropped silently, so a name can map to an empty list.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/** Flattens the tree's routes into a single map: gate name -> string targets of its cases, then each route key not yet present -> string targets of its rules. */
public abstract class RouteMapBuilder {
    /** Builds the [RouteMap] from [tree], collecting gates and route‑specs into one map. */
    public static final RouteMap buildRouteMap(AuctionTree tree) {
        // The map builder keeps insertion order and is frozen by build at the end.
        Map map = MapsKt.createMapBuilder();
        Iterator gateIterator = TreeRoundFilters.collectImpressionTrackers(tree).iterator();

        while(gateIterator.hasNext()) {
            GateSpec gate = (GateSpec)gateIterator.next();
            String gateName = gate.name;
            Iterable cases = gate.cases;
            Collection gateTargets = new ArrayList();
            Iterator caseIterator = cases.iterator();

            while(caseIterator.hasNext()) {
                MediationValue target = ((CaseSpec)caseIterator.next()).target;
                String targetValue;
                // Only StringValue targets contribute; for example, cases with targets "a", a
                // terminal and "b" give ["a", "b"].
                if (target instanceof StringValue) {
                    targetValue = ((StringValue)target).value;
                } else {
                    targetValue = null;
                }

                if (targetValue != null) {
                    gateTargets.add(targetValue);
                }
            }

            // If two gates share a name, this put overwrites the earlier gate's list.
            map.put(gateName, gateTargets);
        }

        Iterator routeIterator = TreeRoundFilters.collectClickTrackers(tree).iterator();

        while(routeIterator.hasNext()) {
            RouteSpec route = (RouteSpec)routeIterator.next();
            // Keys that are already taken by a gate or by an earlier route are skipped, so the
            // first route with a given key wins in this pass.
            if (!map.containsKey(route.key)) {
                String routeKey = route.key;
                ProcessorRef ref = route.ruleOne;
                MediationValue firstTarget;
                if (ref != null) {
                    firstTarget = ref.target;
                } else {
                    firstTarget = null;
                }

                ref = route.ruleTwo;

                MediationValue secondTarget;
                if (ref != null) {
                    secondTarget = ref.target;
                } else {
                    secondTarget = null;
                }

                ref = route.ruleThree;

                MediationValue thirdTarget;
                if (ref != null) {
                    thirdTarget = ref.target;
                } else {
                    thirdTarget = null;
                }

                // listOfNotNull drops absent rules but keeps the order one, two, three; a route
                // with no rules maps to an empty list.
                Iterable ruleTargets = CollectionsKt.listOfNotNull(new MediationValue[]{firstTarget, secondTarget, thirdTarget});
                Collection routeTargets = new ArrayList();
                Iterator targetIterator = ruleTargets.iterator();

                while(targetIterator.hasNext()) {
                    MediationValue target = (MediationValue)targetIterator.next();
                    String targetValue;
                    if (target instanceof StringValue) {
                        targetValue = ((StringValue)target).value;
                    } else {
                        targetValue = null;
                    }

                    if (targetValue != null) {
                        routeTargets.add(targetValue);
                    }
                }

                map.put(routeKey, routeTargets);
            }
        }

        // build returns the accumulated entries as a read-only map for RouteMap.
        Map routes = MapsKt.build(map);
        return new RouteMap(routes);
    }
}
