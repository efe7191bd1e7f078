/*
 * Destroys an interstitial's cached ad object, if one exists.
 */
package app.ads

internal suspend fun destroyInterstitial(banner: InterstitialAd) {
  val adObject = banner.adObject.cached.get() ?: return
  // The log line is written only when there is an object to destroy.
  banner.logger.d { destroyMessage(banner) }
  adObject.destroy()
}

private fun destroyMessage(banner: InterstitialAd) = "destroy: event=started integrationType=${banner.integrationType}"
