/*
 * Wraps one AtomicReference, initially null, for atomic access to a single value.
 */
package io.bidmachine.plus.mediation;

import java.util.concurrent.atomic.AtomicReference;

public final class ReferenceHolder {
    public final AtomicReference reference = new AtomicReference<>(null);
}
