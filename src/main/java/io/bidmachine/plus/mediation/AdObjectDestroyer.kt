/*
 * Destroys an adapter ad object by casting it to Destroyable; any other object throws
 * ClassCastException.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.Destroyable
import io.bidmachine.plus.mediation.adapter.AdapterAdObject

internal class AdObjectDestroyer(val adObject: AdapterAdObject) {

    fun destroy() {
        (adObject as Destroyable).destroy()
    }
}
