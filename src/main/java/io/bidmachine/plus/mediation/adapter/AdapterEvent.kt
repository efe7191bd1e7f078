/*
 * Closed set of events an adapter ad object reports: load outcomes (LoadFailed, NoFill, Fill,
 * Expired) and later display events, all of which carry the FilledAd except ShowFailed.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.Reward
import io.bidmachine.plus.mediation.ads.FilledAd

sealed interface AdapterEvent {
    class LoadFailed(val cause: Throwable) : AdapterEvent
    data object NoFill: AdapterEvent
    class ShowFailed(val cause: Throwable) : AdapterEvent
    class Fill(val ad: FilledAd) : AdapterEvent
    class Shown(val ad: FilledAd) : AdapterEvent
    class Clicked(val ad: FilledAd) : AdapterEvent
    class Closed(val ad: FilledAd) : AdapterEvent
    class OnReward(val ad: FilledAd, val reward: Reward?) : AdapterEvent
    class PaidRevenue(val ad: FilledAd) : AdapterEvent
    class Expired(val ad: FilledAd) : AdapterEvent
}
