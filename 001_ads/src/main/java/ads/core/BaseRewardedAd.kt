/*
 * BaseRewardedAd forwards load, show, destroy, extras and win/loss notices to a RewardedAdObject
 * that it obtains from gatedAdObject through createAdObject. Public getters read that object only
 * once the sdk reports it is initialized, and otherwise fall back to Idle, empty or false. The
 * AdController in lifecycleGuard checks load and show against sdk readiness and the current
 * AdState, holds the listener, and is handed to the ad object when it is created. The sdk must be
 * initialized, with a config set, before load or show can reach the ad object.
 */
package ads.core

import android.app.Activity
import app.ads.AdController
import io.bidmachine.plus.Ad
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.RewardedListener
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.ads.FullscreenAdPresenter
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.RewardedAdObject
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger

abstract class BaseRewardedAd internal constructor(
  private val sdk: BidMachine,
  private val placementId: String
) :
  Ad,
  AdExtras,
  AdWinLossNotifier,
  AdLoader,
  FullscreenAdPresenter {

  private val logger = TagLogger("RewardedAd", sdk.logger)
  /**
   * lifecycleGuard is shared with the ad object at creation; destroy also tears down its coroutine
   * scope.
   */
  private val lifecycleGuard = AdController(DefaultCoroutineScoped(sdk.coroutineContext), sdk.mainDispatcher)

  /**
   * Reading value while sdk.config is null makes createAdObject throw, so the getters go through
   * adObject instead.
   */
  private val gatedAdObject: LazyHolder<RewardedAdObject> =
    LazyHolder { createAdObject(this) }

  // The ad object is only touched once the sdk has been initialized.
  val adObject: RewardedAdObject?
    get() = if (sdk.isInitialized()) gatedAdObject.value else null

  override val extras: Map<String, String>
    get() = adObject?.extras.orEmpty()

  override var listener: RewardedListener?
    get() = lifecycleGuard.adListenable.listener as RewardedListener?
    set(value) { lifecycleGuard.adListenable.listener = value }

  /**
   * Before initialization this is Idle, so isLoaded, isLoading and isExpired are all false.
   */
  val adState: AdState
    get() = adObject?.stateFlow?.value ?: AdState.Idle

  override val isLoaded: Boolean
    get() = adState == AdState.Loaded

  override val isLoading: Boolean
    get() = adState == AdState.Loading

  override val isExpired: Boolean
    get() = adState == AdState.Expired

  override val canShow: Boolean
    get() = adObject?.canShow ?: false

  override fun addExtra(key: String, value: String?) {
    adObject?.addExtra(key, value)
  }

  override fun load(activity: Activity, bidPayload: String?) {
    // A rejected load returns silently, with no log line and no call on the ad object.
    if (!lifecycleGuard.validateLoad(sdk.isInitialized(), adState)) return
    logger.d { buildLoadMessage(this, bidPayload) }
    // Reads gatedAdObject directly, so this line can create the ad object and depends on
    // sdk.config being set.
    gatedAdObject.value.load(activity, bidPayload)
  }

  override fun show(activity: Activity) {
    if (!lifecycleGuard.validateShow(sdk.isInitialized(), adState)) return
    logger.d { buildShowMessage(this) }
    gatedAdObject.value.show(activity)
  }

  override fun destroy() {
    // The scope is destroyed even when the sdk is not initialized; in that case destroy stops at
    // the next line.
    lifecycleGuard.coroutineScoped.destroy()
    val ao = adObject ?: return
    logger.d { buildDestroyMessage(this) }
    ao.destroy()
  }

  override fun notifyWin() {
    adObject?.notifyWin()
  }

  override fun notifyLoss(price: Double, winner: String?) {
    adObject?.notifyLoss(price, winner)
  }

  companion object {
    private fun createAdObject(ad: BaseRewardedAd): RewardedAdObject {
      val sdk = ad.sdk
      val builder = sdk.config
      // A null config throws IllegalArgumentException with this message.
      requireNotNull(builder) { "sdk must be initialized first" }
      return sdk.adObjectFactory.createRewarded(builder.integrationType, ad.placementId, ad.lifecycleGuard)
    }

    private fun buildLoadMessage(ad: BaseRewardedAd, bidPayload: String?): String {
      // Uses ?. on config, so a missing config logs as null instead of throwing.
      return "load: integrationType=${ad.sdk.config?.integrationType} bidPayload=$bidPayload"
    }

    private fun buildShowMessage(ad: BaseRewardedAd): String {
      return "show: integrationType=${ad.sdk.config?.integrationType}"
    }

    private fun buildDestroyMessage(ad: BaseRewardedAd): String {
      return "destroy: integrationType=${ad.sdk.config?.integrationType}"
    }
  }
}
