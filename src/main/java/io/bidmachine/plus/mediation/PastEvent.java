/*
 * Immutable set of nine lifecycle flags, used as the value of a MutableStateFlow that records
 * which adapter events were already seen. copy derives a new snapshot by forcing chosen flags to
 * true. equals and hashCode compare all nine flags, and AdapterEventTracker's compareAndSet relies
 * on that to detect a concurrent change.
 */
package io.bidmachine.plus.mediation;

/**
 * Snapshot of adapter lifecycle events.
 * Once an event fires, it cannot un-fire, set to `true` and emit if first time.
 */
public final class PastEvent {
    /**
     * This is bit 1 in copy's mask. The flags below take bits 2, 4, 8, 16, 32, 64, 128 and 256, in
     * declaration order.
     */
    public final boolean loaded;
    public final boolean loadFailed;
    public final boolean shown;
    public final boolean showFailed;
    public final boolean clicked;
    public final boolean expired;
    public final boolean impression;
    public final boolean rewarded;
    public final boolean closed;

    public PastEvent(boolean loaded, boolean loadFailed, boolean shown, boolean showFailed, boolean clicked, boolean expired, boolean impression, boolean rewarded, boolean closed) {
        this.loaded = loaded;
        this.loadFailed = loadFailed;
        this.shown = shown;
        this.showFailed = showFailed;
        this.clicked = clicked;
        this.expired = expired;
        this.impression = impression;
        this.rewarded = rewarded;
        this.closed = closed;
    }

    // Each bit set in mask keeps that field from pastEvent; every other field becomes true.
    public static PastEvent copy(PastEvent pastEvent, int mask) {
        // Example: mask 510 is 511 with bit 1 cleared, so loaded becomes true and the other eight
        // flags come from pastEvent. Mask 511 returns an equal copy, mask 0 returns all flags
        // true, and bits above 256 are ignored.
        boolean loaded = true;
        boolean loadFailed = true;
        boolean shown = true;
        boolean showFailed = true;
        boolean clicked = true;
        boolean expired = true;
        boolean impression = true;
        boolean rewarded = true;
        boolean closed = true;

        if ((mask & 1) != 0) {
            loaded = pastEvent.loaded;
        }

        if ((mask & 2) != 0) {
            loadFailed = pastEvent.loadFailed;
        }

        if ((mask & 4) != 0) {
            shown = pastEvent.shown;
        }

        if ((mask & 8) != 0) {
            showFailed = pastEvent.showFailed;
        }

        if ((mask & 16) != 0) {
            clicked = pastEvent.clicked;
        }

        if ((mask & 32) != 0) {
            expired = pastEvent.expired;
        }

        if ((mask & 64) != 0) {
            impression = pastEvent.impression;
        }

        if ((mask & 128) != 0) {
            rewarded = pastEvent.rewarded;
        }

        if ((mask & 256) != 0) {
            closed = pastEvent.closed;
        }

        return new PastEvent(loaded, loadFailed, shown, showFailed, clicked, expired, impression, rewarded, closed);
    }

    /**
     * Compares field by field, so two snapshots with the same flags are equal even when they are
     * different objects.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PastEvent)) {
            return false;
        }
        if (this.loaded != ((PastEvent) other).loaded) {
            return false;
        }
        if (this.loadFailed != ((PastEvent) other).loadFailed) {
            return false;
        }
        if (this.shown != ((PastEvent) other).shown) {
            return false;
        }
        if (this.showFailed != ((PastEvent) other).showFailed) {
            return false;
        }
        if (this.clicked != ((PastEvent) other).clicked) {
            return false;
        }
        if (this.expired != ((PastEvent) other).expired) {
            return false;
        }
        if (this.impression != ((PastEvent) other).impression) {
            return false;
        }
        if (this.rewarded != ((PastEvent) other).rewarded) {
            return false;
        }
        if (this.closed != ((PastEvent) other).closed) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false. These are folded with the 31
        // multiplier in field order, so equal snapshots hash alike.
        int hash = Boolean.hashCode(this.loaded) * 31;
        hash = (Boolean.hashCode(this.loadFailed) + hash) * 31;
        hash = (Boolean.hashCode(this.shown) + hash) * 31;
        hash = (Boolean.hashCode(this.showFailed) + hash) * 31;
        hash = (Boolean.hashCode(this.clicked) + hash) * 31;
        hash = (Boolean.hashCode(this.expired) + hash) * 31;
        hash = (Boolean.hashCode(this.impression) + hash) * 31;
        hash = (Boolean.hashCode(this.rewarded) + hash) * 31;
        return Boolean.hashCode(this.closed) + hash;
    }

    /**
     * Lists all nine flags by name.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("PastEvent(loaded=")
                .append(this.loaded)
                .append(", loadFailed=")
                .append(this.loadFailed)
                .append(", shown=")
                .append(this.shown)
                .append(", showFailed=")
                .append(this.showFailed)
                .append(", clicked=")
                .append(this.clicked)
                .append(", expired=")
                .append(this.expired)
                .append(", impression=")
                .append(this.impression)
                .append(", rewarded=")
                .append(this.rewarded)
                .append(", closed=")
                .append(this.closed)
                .append(")");
        return sb.toString();
    }
}
