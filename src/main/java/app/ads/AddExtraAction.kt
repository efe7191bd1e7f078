package app.ads

import io.bidmachine.plus.internal.ads.BannerAdObject

/** Добавляет пару ключ/значение в extras нативного баннера. Игнорируется до инициализации SDK. */
internal class AddExtraAction(
    private val banner: BannerAdView,
    private val key: String,
    private val value: String,
) {
    fun run() {
        // Before the SDK is initialized the extra is silently dropped, not stored for later.
        if (banner.sdk.isInitialized) {
            (banner.adObject.getOrInit() as BannerAdObject)
                .addExtra(key, value)
        }
    }
}
