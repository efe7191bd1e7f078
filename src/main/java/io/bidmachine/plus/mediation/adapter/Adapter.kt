package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.mediation.auction.AuctionRequest

/**
 * A network adapter: the demand it serves and its versions. The engine creates adapters by class
 * name with a (Context, Logger) constructor.
 */
interface Adapter {
    val demandId: DemandId
    val adapterInfo: AdapterInfo

    /**
     * An adapter that loads ads from its network's own ad units (CPM rounds).
     */
    interface Network : Adapter

    /**
     * An adapter that bids in RTB rounds with a token from its network SDK.
     */
    interface Bidding : Adapter {
        suspend fun getToken(request: AuctionRequest): String?
    }
}

/**
 * Name of a demand as the mediation server knows it, e.g. "max".
 */
data class DemandId(val demandId: String)

/**
 * Holds the adapter and SDK versions. This is a different type from the mediation package's
 * AdapterInfo interface of the same name.
 */
data class AdapterInfo(
    val adapterVersion: String,
    val sdkVersion: String,
)

/**
 * The configuration the mediation server sends an adapter at init.
 */
interface AdapterParameters

interface Initializable<T : AdapterParameters> {
    suspend fun init(configParams: T)

    /**
     * Parses the server's JSON for this adapter into the type that init takes.
     */
    fun parseConfigParam(json: String): T
}

interface SupportsTestMode {
    /**
     * Stays false even after setTestMode(true) unless the implementer overrides it.
     */
    val isTestMode: Boolean
        get() = false

    fun setTestMode(enabled: Boolean)
}

/**
 * The ad formats an adapter serves; each gives a new ad object per load.
 */
interface AdProvider {
    /**
     * T is not used by the method; it only types the provider.
     */
    interface Interstitial<T : AdAuctionParams> {
        fun interstitial(): AdapterAdObject.Interstitial
    }

    interface Rewarded<T : AdAuctionParams> {
        fun rewarded(): AdapterAdObject.Rewarded
    }

    interface Banner<T : AdAuctionParams> {
        fun banner(): AdapterAdObject.Banner
    }
}

/**
 * What an adapter needs to load one ad unit.
 */
interface AdAuctionParams {
    val adUnit: io.bidmachine.plus.mediation.auction.models.AdUnit
    val price: Double?
}

interface AdapterEventFlow {
    val adEvent: kotlinx.coroutines.flow.SharedFlow<AdapterEvent>

    fun emitEvent(event: AdapterEvent)
}
