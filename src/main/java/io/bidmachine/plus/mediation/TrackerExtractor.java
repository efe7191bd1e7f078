package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pulls condition payloads of a given subtype out of a tree, keeping their order.
 */
public abstract class TrackerExtractor {
    /**
     * Keeps only GateConditionValue entries with a non-null value; other condition types
     * are skipped. An empty conditions list gives an empty result.
     */
    public static final ArrayList extractImpressionTrackers(Tree adMarkup) {
        List list = adMarkup.conditions;
        ArrayList arrayList = new ArrayList();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            GateCondition gateConditionOrNull = null;
            ConditionValue trackerCondition = (ConditionValue) iterator.next();
            GateConditionValue gateConditionValue = trackerCondition instanceof GateConditionValue
                    ? (GateConditionValue) trackerCondition
                    : null;
            if (gateConditionValue != null) {
                gateConditionOrNull = gateConditionValue.value;
            }
            if (gateConditionOrNull != null) {
                arrayList.add(gateConditionOrNull);
            }
        }
        return arrayList;
    }

    /**
     * Same as above for RoundOutputConditionValue and its value.
     */
    public static final ArrayList extractClickTrackers(Tree adMarkup) {
        List<ConditionValue> list = adMarkup.conditions;
        ArrayList arrayList = new ArrayList();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ConditionValue trackerCondition = (ConditionValue) iterator.next();
            RoundOutputCondition roundOutputConditionOrNull =
                    null;
            RoundOutputConditionValue roundOutputConditionValue =
                    trackerCondition instanceof RoundOutputConditionValue ? (RoundOutputConditionValue) trackerCondition : null;
            if (roundOutputConditionValue != null) {
                roundOutputConditionOrNull = roundOutputConditionValue.value;
            }

            if (roundOutputConditionOrNull != null) {
                arrayList.add(roundOutputConditionOrNull);
            }
        }
        return arrayList;
    }
}
