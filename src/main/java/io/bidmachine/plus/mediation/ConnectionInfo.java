/*
 * Value wrapper for a ConnectionType whose equality, hash and text depend only on the type; proxy
 * is fixed as null throughout.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;

import kotlin.collections.SetsKt;

public final class ConnectionInfo {
    static {
        // Builds the set of known keys; the result is not kept.
        SetsKt.hashSetOf("type", "proxy");
    }

    public final ConnectionType type;

    public ConnectionInfo(@NonNull ConnectionType type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        // Proxy is always printed as null.
        return "Connection(type=" + this.type + ", proxy=" + ((Object) null) + ")";
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        // Proxy adds a constant 0, so the hash is the type's hash times 31.
        result = result * 31 + 0;
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ConnectionInfo)) return false;
        ConnectionInfo o = (ConnectionInfo) other;
        // Enum identity is enough to decide equality, since type is the only field compared.
        if (this.type != o.type) return false;
        return true;
    }
}
