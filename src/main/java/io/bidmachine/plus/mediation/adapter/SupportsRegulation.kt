package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.regulations.Regulation

/**
 * Adapters implement this when they must react to a new Regulation after they have been created.
 */
interface SupportsRegulation {

    /**
     * [updateRegulation] is used to apply a new [Regulation] to the adapter.
     *
     * @param regulation [Regulation] object to apply
     */
    fun updateRegulation(regulation: Regulation)

}
