package io.bidmachine.plus.mediation;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one value (the server context id) that can be swapped atomically; it starts as null.
 */
public final class ReferenceHolder {

    public final AtomicReference<String> reference = new AtomicReference<>(null);

}
