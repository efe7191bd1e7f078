package io.bidmachine.plus.mediation;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one untyped value that can be swapped atomically; it starts as null.
 */
public final class ReferenceHolder {

    public final AtomicReference reference = new AtomicReference<>(null);

}
