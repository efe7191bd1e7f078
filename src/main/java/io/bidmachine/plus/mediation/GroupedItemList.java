/*
 * Adapts a list of RoundOutputCondition to Kotlin's Grouping and keys each item by its getFrom()
 * value, so operations such as eachCount or fold can bucket the conditions. It iterates the live
 * list, so changes to items show up in the next grouping pass.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.Grouping;

public final class GroupedItemList implements Grouping<RoundOutputCondition, String> {
    public final ArrayList<RoundOutputCondition> items;

    public GroupedItemList(ArrayList<RoundOutputCondition> items) {
        this.items = items;
    }

    @Override
    public Iterator<RoundOutputCondition> sourceIterator() {
        return items.iterator();
    }

    @Override
    public String keyOf(RoundOutputCondition roundOutputCondition) {
        return roundOutputCondition.getFrom();
    }
}
