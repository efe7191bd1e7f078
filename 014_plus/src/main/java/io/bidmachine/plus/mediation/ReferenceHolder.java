/*
 * Wraps one AtomicReference, initially null, whose value can be set and read atomically across
 * threads.
 */
package io.bidmachine.plus.mediation;

import java.util.concurrent.atomic.AtomicReference;

public final class ReferenceHolder {

    public final AtomicReference reference = new AtomicReference<>(null);
}
