/*
 * Bundles a filled ad with its adapter object, event contexts and placement id; AdEventDispatcher
 * reads its contexts and placement id.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.ads.FilledAd

internal data class FillResult(
    val treeContext: TreeEventContext,
    val eventContext: EventContext,
    val ad: AdapterAdObject,
    val filledAd: FilledAd,
    val placementId: String,
    val exposed: Boolean,
    val notifyOnLoaded: Boolean
)
