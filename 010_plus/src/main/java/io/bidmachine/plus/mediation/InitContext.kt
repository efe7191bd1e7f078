/*
 * Holds the collected init signals and serializes them into the nested JSON sent with the init
 * request. toJson writes five top-level objects: sdk, privacy, identity, app and device. It skips
 * every nullable field that is null, so withheld signals are absent from the JSON, not written as
 * null. A few values come from constants or the platform instead of the data fields: the sdk
 * version, the framework name, the os code and the OS version.
 */
package io.bidmachine.plus.mediation

import android.os.Build
import org.json.JSONArray
import org.json.JSONObject

internal data class InitContext(
    val sdk: SdkInfo,
    val privacy: PrivacyInfo,
    val identity: DeviceIdentity,
    val app: AppInfo,
    val device: DeviceInfo,
) {

    private companion object {
        @Suppress("unused")
        val TOP_LEVEL_KEYS = hashSetOf("sdk", "privacy", "identity", "app", "device")
    }

    override fun toString() =
        "Context(sdk=$sdk, privacy=$privacy, identity=$identity, app=$app, device=$device)"

    /**
     * Builds a fresh JSONObject on each call; the sdk field is not read here, and only a fixed
     * version string is written for it.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("sdk", JSONObject().apply {
            put("version", "0.2.0-beta.10")
        })
        put("privacy", JSONObject().apply {
            privacy.gdprConsent?.let { put("consent", it) }
            // gdpr_applies appears only when GDPR is known to apply or not; Unknown leaves the key
            // out.
            privacy.gdpr?.let { put("gdpr_applies", it) }
            privacy.gdprString?.let { put("gdpr_string", it) }
            privacy.ccpaString?.let { put("ccpa_string", it) }
            privacy.gppString?.let { put("gpp_string", it) }
            // SIDs are written as a JSON array in list order; an empty list still writes an empty
            // array.
            privacy.gppSids?.let { sids ->
                put("gpp_sid", JSONArray().apply {
                    sids.forEach { put(it) }
                })
            }
            // coppa is always written, unlike the other privacy fields.
            put("coppa", privacy.coppa)
        })
        put("identity", JSONObject().apply {
            identity.advertisingId?.let { put("ifa", it) }
            identity.bidMachineIfv?.let { put("bm_ifv", it) }
        })
        put("app", JSONObject().apply {
            app.versionName?.let { put("ver", it) }
            app.bundle?.let { put("bundle", it) }
            app.appKey?.let { put("app_key", it) }
            put("framework_name", "native")
        })
        put("device", JSONObject().apply {
            put("type", device.type.raw)
            device.make?.let { put("make", it) }
            device.model?.let { put("model", it) }
            // Raw value of the Android platform
            put("os", 2)
            // The OS version comes from the running device build, not from DeviceInfo.
            Build.VERSION.RELEASE?.let { put("osv", it) }
            device.hwv?.let { put("hwv", it) }
            // Height, width and ppi are always present, even when fingerprint signals are gated.
            put("h", device.h)
            put("w", device.w)
            put("ppi", device.ppi)
            device.pxRatio?.let { put("pxratio", it) }
            device.language?.let { put("language", it) }
            device.carrier?.let { put("carrier", it) }
            device.mccmnc?.let { put("mccmnc", it) }
            device.ua?.let { put("ua", it) }
            device.lmt?.let { put("lmt", it) }
            device.totalDisk?.let { put("totaldisk", it) }
            device.diskSpace?.let { put("diskspace", it) }
            device.totalMem?.let { put("totalmem", it) }
            device.freeMem?.let { put("freemem", it) }
            device.batteryLevel?.let { put("batterylevel", it) }
            device.apiLevel?.let { put("apilevel", it) }
            put("connection", JSONObject().apply {
                put("type", device.connection.connectionType.raw)
            })
            device.geo?.let { geo ->
                put("geo", JSONObject().apply {
                    geo.type?.let { put("type", it.raw) }
                    geo.latitude?.let { put("latitude", it) }
                    geo.longitude?.let { put("longitude", it) }
                    geo.accuracy?.let { put("accuracy", it) }
                    geo.lastFixSec?.let { put("last_fix_sec", it) }
                    // The offset is always present in geo, even when the location gate removed the
                    // type and coordinates.
                    put("utc_offset_min", geo.utcOffset)
                })
            }
        })
    }
}
