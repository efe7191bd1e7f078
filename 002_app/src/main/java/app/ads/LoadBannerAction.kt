package app.ads

import android.app.Activity
import io.bidmachine.plus.internal.ads.BannerAdObject
import kotlinx.coroutines.launch

/** Логирует старт и запускает загрузку нативного баннера, затем перезапускает присоединение view. */
internal class LoadBannerAction(
    private val banner: BannerAdView,
    private val adPayload: String,
    private val activity: Activity,
) {
    fun run() {
        banner.logger.d { describeLoad(banner, adPayload) }
        // Creates the native banner on first load and reuses the existing one on later loads.
        val nativeBanner = banner.adObject.getOrCreate() as BannerAdObject
        nativeBanner.load(activity, adPayload)

        // Отменяем предыдущее присоединение view, если есть, и запускаем новое.
        val handle = banner.viewAttacher
        // Cancels any earlier attach job, so only the newest load can attach its view.
        handle.job?.cancel()
        // The job is stored on the handle so that the next load can cancel it.
        handle.job = handle.scope.launch {
            AttachViewAction(nativeBanner, handle).run()
        }
    }

    private companion object {
        private fun describeLoad(banner: BannerAdView, adPayload: String): String =
            "load: event=started " +
                "integrationType=${banner.integrationType} " +
                "bidPayload=$adPayload"
    }
}
