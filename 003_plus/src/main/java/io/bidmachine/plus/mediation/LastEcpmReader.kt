package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.ads.AdType

/**
 * Reads the last impression eCPM stored for the given ad type.
 * Returns null if no value exists, it cannot be read, or it is NaN, infinite, or not positive.
 */
internal class LastEcpmReader(
    private val store: AdLoader3,
    private val adType: AdType
) {
    /**
     * Any failure, including the sink not being an EventSinkImpl or an unparsable string, is
     * caught and read as null.
     */
    fun read(): Double? = runCatching {
        (store.eventSink as EventSinkImpl)
            .prefs
            .value
            .getString(EventSinkImpl.prefKey(PrefKey.LastImpressionEcpm, adType.name), null)
            ?.toDoubleOrNull()
    }.getOrNull()?.takeIf { it.isFinite() && it > 0.0 }
}
