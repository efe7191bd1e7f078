/*
 * Implements Kotlin's Grouping over a list by using each element as its own String key, so
 * grouping operations fold equal strings together. A non-String element makes keyOf throw
 * ClassCastException.
 */
package io.bidmachine.plus.mediation;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.Grouping;

public final class StringGrouping implements Grouping {
    public final Iterable source;

    public StringGrouping(List list) {
        this.source = list;
    }

    public final Iterator sourceIterator() {
        return this.source.iterator();
    }

    public final Object keyOf(Object key) {
        return (String) key;
    }
}
