/*
 * Declares cancel, destroy, release and boolean-returning unregister operations on a FillResult,
 * plus a CoroutineScope getter.
 */
package io.bidmachine.plus.mediation;

import kotlinx.coroutines.CoroutineScope;

public interface AdapterState {
    CoroutineScope getScope();

    void cancelFill(FillResult fill);

    void destroyFill(FillResult fill);

    void release(FillResult fill);

    boolean unregister(FillResult fill);
}
