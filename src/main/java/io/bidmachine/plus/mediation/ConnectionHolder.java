/*
 * Pairs an HttpURLConnection with a one-time cancel flag, so a cancel that arrives before or after
 * the connection is stored is still honoured.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class ConnectionHolder {
    public final AtomicReference connection = new AtomicReference(null);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    @Nullable
    public final HttpURLConnection setConnection(@NonNull HttpURLConnection conn) {
        this.connection.set(conn);
        // Checking the flag after storing catches a cancel that raced this call; getAndSet lets
        // only one side take the connection.
        if (this.cancelled.get()) {
            HttpURLConnection it = (HttpURLConnection) this.connection.getAndSet(null);
            if (it != null) {
                it.disconnect();
            }
            return null;
        }
        return conn;
    }

    @Nullable
    public final HttpURLConnection cancel() {
        // Only the first cancel returns the connection, and the caller must disconnect it.
        if (this.cancelled.compareAndSet(false, true)) {
            return (HttpURLConnection) connection.getAndSet(null);
        }
        return null;
    }
}
