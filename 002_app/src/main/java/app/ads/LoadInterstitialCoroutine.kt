/*
 * Logs the start of an interstitial load, then loads through a reused or newly created ad object.
 */
package app.ads

internal suspend fun loadInterstitial(banner: InterstitialAd, bidPayload: String?, extras: Map<String, String>) {
  banner.logger.d { loadMessage(banner, bidPayload) }
  // Reuses the stored ad object; when none is stored, the factory builds one, which is saved for
  // later calls.
  val adObject = banner.adObject.value.get()
    ?: banner.adObject.factory().also { banner.adObject.value.set(it) }
  adObject.load(bidPayload, extras)
}

private fun loadMessage(banner: InterstitialAd, bidPayload: String?) =
  "load: event=started integrationType=${banner.integrationType} bidPayload=$bidPayload"
