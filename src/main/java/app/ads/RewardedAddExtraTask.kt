/*
 * Adds one extra to a rewarded ad's object, creating it on demand, only once the SDK is
 * initialized.
 */
package app.ads

internal class RewardedAddExtraTask(
    private val ad: RewardedAd,
    private val extraKey: String,
    private val extraValue: String?
) {

    suspend operator fun invoke() {
        if (!ad.sdk.isInitialized) return
        val adObject = ad.adObject.getOrInit()
        adObject.addExtra(extraKey, extraValue)
    }
}
