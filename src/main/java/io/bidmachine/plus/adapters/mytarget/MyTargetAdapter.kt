/*
 * Plugs the myTarget SDK into the mediation engine as a bidding network. It supplies bidder tokens
 * and SDK init, and forwards regulation and test-mode settings. It also hands out new
 * interstitial, rewarded and banner ad objects. Each ad object gets its own event flow, but all of
 * them share one load-parameter factory, and banners also get the single main-thread coroutine
 * scope held here.
 */
package io.bidmachine.plus.adapters.mytarget

import android.content.Context
import com.my.target.common.MyTargetManager
import com.my.target.common.MyTargetVersion
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdAuctionParams
import io.bidmachine.plus.mediation.adapter.AdProvider
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.adapter.AdapterInfo
import io.bidmachine.plus.mediation.adapter.DemandId
import io.bidmachine.plus.mediation.adapter.Initializable
import io.bidmachine.plus.mediation.adapter.SupportsRegulation
import io.bidmachine.plus.mediation.adapter.SupportsTestMode
import io.bidmachine.plus.mediation.auction.AuctionRequest
import io.bidmachine.plus.regulations.Regulation
import kotlinx.coroutines.Dispatchers

public class MyTargetAdapter @JvmOverloads constructor(
    context: Context,
    private val logger: Logger,
    private val sdk: MyTargetCapabilities = DefaultMyTargetCapabilities(context),
) : Adapter.Bidding,
    Adapter.Network,
    AdProvider.Interstitial<AdAuctionParams>,
    AdProvider.Rewarded<AdAuctionParams>,
    AdProvider.Banner<AdAuctionParams>,
    SupportsRegulation,
    SupportsTestMode,
    Initializable<MyTargetParameters> {

    override val demandId: DemandId = MyTargetConstants.demandId
    /**
     * Pairs a fixed version string with the version the SDK reports.
     */
    override val adapterInfo: AdapterInfo = AdapterInfo(
        "5.52.5.0",
        MyTargetVersion.VERSION
    )
    /**
     * One stateless factory is shared by every ad object this adapter creates.
     */
    private val loadParamsFactory = LoadParamsFactory()
    // Banners are built on the main thread; the engine asks for a banner without a scope.
    private val coroutineScoped: CoroutineScoped = DefaultCoroutineScoped(Dispatchers.Main)

    override suspend fun getToken(request: AuctionRequest): String? {
        // The cast throws ClassCastException whenever sdk is a MyTargetCapabilities other than
        // DefaultMyTargetCapabilities, so that constructor argument must stay a
        // DefaultMyTargetCapabilities.
        val token = MyTargetManager.getBidderToken((sdk as DefaultMyTargetCapabilities).context)
        // Only the token's length is logged, never the token itself. A null token logs its length
        // as null.
        logger.d(demandId.demandId) {
            "token: event=collected" +
                " tokenLength=${token?.length}"
        }
        return token
    }

    override suspend fun init(configParams: MyTargetParameters) {
        logger.d(demandId.demandId) { "init: event=started" }
        // A failure is logged under the demand id and then rethrown, so the caller still sees init
        // fail.
        try {
            // Like getToken, this relies on sdk being a DefaultMyTargetCapabilities.
            MyTargetManager.initSdk((sdk as DefaultMyTargetCapabilities).context)
            logger.d(demandId.demandId) { "init: event=succeeded" }
        } catch (exception: Exception) {
            logger.e(demandId.demandId, exception)
            throw exception
        }
    }

    /**
     * The JSON is ignored, and every call returns the same shared instance.
     */
    override fun parseConfigParam(json: String): MyTargetParameters = MyTargetParameters.instance

    /**
     * Each call builds a new ad object with a fresh event flow, so one ad's events never reach
     * another's.
     */
    override fun interstitial(): AdapterAdObject.Interstitial =
        InterstitialAdapter(logger, AdapterEventFlow(), loadParamsFactory)

    override fun rewarded(): AdapterAdObject.Rewarded = RewardedAdapter(logger, AdapterEventFlow(), loadParamsFactory)

    override fun banner(): AdapterAdObject.Banner =
        BannerAdapter(logger, AdapterEventFlow(), loadParamsFactory, coroutineScoped)

    /**
     * Needs the same DefaultMyTargetCapabilities cast as getToken.
     */
    override fun updateRegulation(regulation: Regulation) {
        (sdk as DefaultMyTargetCapabilities).updateRegulation(regulation)
    }

    override fun setTestMode(enabled: Boolean) {
        // Toggles the SDK-wide debug mode rather than a setting on any one ad.
        MyTargetManager.setDebugMode(enabled)
    }
}
