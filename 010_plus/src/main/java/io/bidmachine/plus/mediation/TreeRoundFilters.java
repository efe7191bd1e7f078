/*
 * Scans an AuctionTree's conditions and collects the trackers they carry, one list for impression
 * trackers and one for click trackers. Both methods keep condition order and skip conditions of
 * other kinds. They also skip tracker conditions whose tracker is null, and return an empty list
 * when nothing matches.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;

public abstract class TreeRoundFilters {

    public static final ArrayList collectImpressionTrackers(AuctionTree tree) {
        ArrayList conditions = tree.conditions;
        ArrayList trackers = new ArrayList<>();
        int size = conditions.size();
        for (int index = 0; index < size; index++) {
            TreeCondition condition = (TreeCondition) conditions.get(index);
            // A condition of another kind and a tracker condition with a null tracker both give
            // null here, and both are dropped below.
            ImpressionTracker tracker = condition instanceof ImpressionTrackerCondition
                    ? ((ImpressionTrackerCondition) condition).impressionTracker
                    : null;
            if (tracker != null) {
                trackers.add(tracker);
            }
        }
        return trackers;
    }

    public static final ArrayList collectClickTrackers(AuctionTree tree) {
        ArrayList conditions = tree.conditions;
        ArrayList trackers = new ArrayList<>();
        int size = conditions.size();
        for (int index = 0; index < size; index++) {
            TreeCondition condition = (TreeCondition) conditions.get(index);
            ClickTracker tracker = condition instanceof ClickTrackerCondition
                    ? ((ClickTrackerCondition) condition).clickTracker
                    : null;
            if (tracker != null) {
                trackers.add(tracker);
            }
        }
        return trackers;
    }

}
