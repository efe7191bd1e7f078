/*
 * Holds the request context and serializes it into a nested JSON object with sdk, privacy,
 * identity, app and device sections. Nullable fields are written only when present, while required
 * numbers and flags are always written.
 */
package io.bidmachine.plus.mediation

import android.os.Build
import org.json.JSONObject

internal data class RtbContext(val sdk: SdkInfo, val privacy: Privacy, val identity: DeviceIdentity, val app: AppInfo, val device: RequestDeviceInfo) {
    private companion object {
        private val protectedKeys = hashSetOf("sdk", "privacy", "identity", "app", "device")
    }

    fun toJson(): JSONObject = JSONObject().apply {
        // The sdk section uses a fixed literal, not the sdk field.
        put("sdk", JSONObject().apply { put("version", "0.2.0-beta.0") })
        put("privacy", JSONObject().apply {
            put("gdpr_applies", privacy.gdprApplies)
            // When unset, the gdpr_string and ccpa_string keys are left out rather than written as
            // null.
            privacy.gdprString?.let { put("gdpr_string", it) }
            privacy.ccpaString?.let { put("ccpa_string", it) }
            put("coppa", privacy.coppa)
        })
        put("identity", JSONObject().apply {
            identity.ifa?.let { put("ifa", it) }
            identity.bmIfv?.let { put("bm_ifv", it) }
        })
        put("app", JSONObject().apply {
            app.version?.let { put("ver", it) }
            app.bundle?.let { put("bundle", it) }
            app.appKey?.let { put("app_key", it) }
            // The framework name is always the constant native.
            put("framework_name", "native")
        })
        put("device", JSONObject().apply {
            put("type", device.deviceType.value)
            device.make?.let { put("make", it) }
            device.model?.let { put("model", it) }
            // The OS type and osv come from the running platform, not from the device info.
            put("os", OsType.Android.value)
            Build.VERSION.RELEASE?.let { put("osv", it) }
            device.hwVersion?.let { put("hwv", it) }
            put("h", device.height)
            put("w", device.width)
            put("ppi", device.ppi)
            put("pxratio", device.pixelRatio)
            device.language?.let { put("language", it) }
            device.carrier?.let { put("carrier", it) }
            device.mccmnc?.let { put("mccmnc", it) }
            put("ua", device.userAgent)
            put("lmt", device.limitAdTracking)
            put("totaldisk", device.totalDisk)
            put("diskspace", device.diskSpace)
            put("totalmem", device.totalMem)
            put("freemem", device.freeMem)
            device.batteryLevel?.let { put("batterylevel", it) }
            device.apiLevel?.let { put("apilevel", it) }
            // The connection is its own nested object and holds only the type value.
            put("connection", JSONObject().apply { put("type", device.connection.type.value) })
            device.geo?.let {
                put("geo", JSONObject().apply {
                    // The geo type is fixed to GPS whatever produced the coordinates, and the
                    // whole section is left out when geo is null.
                    put("type", LocationType.Gps.value)
                    it.latitude?.let { v -> put("latitude", v) }
                    it.longitude?.let { v -> put("longitude", v) }
                    it.accuracy?.let { v -> put("accuracy", v) }
                    it.lastFixSec?.let { v -> put("last_fix_sec", v) }
                    // Always written, unlike the nullable coordinate fields.
                    put("utc_offset_min", it.utcOffsetMin)
                })
            }
        })
    }

    /**
     * Prints under the name Context and lists the five sections in the same order as the data
     * class fields.
     */
    override fun toString(): String =
        "Context(sdk=$sdk, privacy=$privacy, identity=$identity, app=$app, device=$device)"
}
