/*
 * Lets Kotlin grouping operations run over a list of RouteSpec entries, using each entry's key
 * field as its group key, so entries that share a key fall into the same group.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.Grouping;

/** [Grouping] over [RouteSpec] entries keyed by their key. */
public final class EntryGrouping implements Grouping {
    public final ArrayList entries;

    public EntryGrouping(ArrayList entries) {
        this.entries = entries;
    }

    public final Iterator sourceIterator() {
        return this.entries.iterator();
    }

    public final Object keyOf(Object element) {
        return ((RouteSpec) element).key;
    }
}
