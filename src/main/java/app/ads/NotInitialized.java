/*
 * State marker with one shared INSTANCE. equals treats any NotInitialized as equal, and hashCode
 * returns a fixed constant so equal objects hash alike.
 */
package app.ads;

public final class NotInitialized extends InitState {

    public static final NotInitialized INSTANCE = new NotInitialized();

    @Override
    public final String toString() {
        return "NotInitialized";
    }

    @Override
    public final int hashCode() {
        return -308255873;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof NotInitialized)) {
            return false;
        }
        return true;
    }
}
