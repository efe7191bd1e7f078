/*
 * Tears down a rewarded ad's already-created object after logging, and does nothing when none was
 * ever created.
 */
package app.ads

internal class RewardedDestroyTask(
    private val ad: RewardedAd
) {

    suspend operator fun invoke() {
        val adObject = ad.adObject.cached.get() ?: return
        ad.logger.d { buildDestroyLogMessage(ad) }
        adObject.destroy()
    }

    private fun buildDestroyLogMessage(ad: RewardedAd): String {
        return "destroy: event=started integrationType=" + ad.sdk.config?.integrationType
    }
}
