package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pulls condition payloads of a given subtype out of ad markup, keeping their order.
 */
public abstract class TrackerExtractor {
    /**
     * Keeps only GateTrackerCondition entries with a non-null gateCondition; other condition types
     * are skipped. An empty conditions list gives an empty result.
     */
    public static final ArrayList extractImpressionTrackers(AdMarkup adMarkup) {
        List list = adMarkup.conditions;
        ArrayList arrayList = new ArrayList();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            GateCondition gateConditionOrNull = null;
            TrackerCondition trackerCondition = (TrackerCondition) iterator.next();
            GateTrackerCondition gateTrackerCondition = trackerCondition instanceof GateTrackerCondition
                    ? (GateTrackerCondition) trackerCondition
                    : null;
            if (gateTrackerCondition != null) {
                gateConditionOrNull = gateTrackerCondition.gateCondition;
            }
            if (gateConditionOrNull != null) {
                arrayList.add(gateConditionOrNull);
            }
        }
        return arrayList;
    }

    /**
     * Same as above for RoundOutputTrackerCondition and its roundOutputCondition.
     */
    public static final ArrayList extractClickTrackers(AdMarkup adMarkup) {
        List<TrackerCondition> list = adMarkup.conditions;
        ArrayList arrayList = new ArrayList();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            TrackerCondition trackerCondition = (TrackerCondition) iterator.next();
            RoundOutputCondition roundOutputConditionOrNull =
                    null;
            RoundOutputTrackerCondition roundOutputTrackerCondition =
                    trackerCondition instanceof RoundOutputTrackerCondition ? (RoundOutputTrackerCondition) trackerCondition : null;
            if (roundOutputTrackerCondition != null) {
                roundOutputConditionOrNull = roundOutputTrackerCondition.roundOutputCondition;
            }

            if (roundOutputConditionOrNull != null) {
                arrayList.add(roundOutputConditionOrNull);
            }
        }
        return arrayList;
    }
}
