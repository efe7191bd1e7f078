package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import kotlinx.coroutines.CoroutineScope

/**
 * Destroys an [AdapterAdObject] by calling its [destroy][io.bidmachine.plus.Destroyable.destroy]
 * method.
 *
 * @param adObject The ad object to destroy
 */
public class DestroyAdObjectAction(private val adObject: AdapterAdObject) {

    /**
     * The scope is not used; destruction runs directly in the caller.
     */
    public suspend operator fun invoke(scope: CoroutineScope) {
        adObject.destroy()
    }
}
