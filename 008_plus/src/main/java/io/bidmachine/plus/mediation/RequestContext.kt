/*
 * Turns the held context into the nested JSON object sent with an auction request. toJson adds one
 * child object per section. Nullable fields that are null are skipped, so they leave no key rather
 * than a JSON null. A few fields are always written: coppa, device type, height, width, connection
 * type and the geo UTC offset. Some values come from constants or the running platform rather than
 * the held data: the sdk version, the OS name, the framework name and the OS version. Wire key
 * names are private constants in the companion object.
 */
package io.bidmachine.plus.mediation

import android.os.Build
import org.json.JSONArray
import org.json.JSONObject

/**
 * The context sent with an auction request: SDK, privacy, identity, app and device data.
 */
@ConsistentCopyVisibility
data class RequestContext internal constructor(
    val sdk: SdkInfo,
    val privacy: PrivacyInfo,
    val identity: IdentityInfo,
    val app: AppInfo,
    val device: DeviceInfo,
) {
    /** Builds the JSON object with the sdk, privacy, identity, app and device sections. */
    fun toJson(): JSONObject = JSONObject().apply {
        // The sdk section is a fixed literal and does not read the sdk property, so values in
        // SdkInfo do not reach the JSON.
        put(K_SDK, JSONObject().apply {
            put(K_SDK_VERSION, "0.2.0-beta.17")
        })
        put(K_PRIVACY, JSONObject().apply {
            privacy.consent?.let { put(K_CONSENT, it) }
            privacy.gdprApplies?.let { put(K_GDPR_APPLIES, it) }
            privacy.gdprString?.let { put(K_GDPR_STRING, it) }
            privacy.ccpaString?.let { put(K_CCPA_STRING, it) }
            privacy.gppString?.let { put(K_GPP_STRING, it) }
            // Each SID is converted with toInt() into a JSON array; for example SIDs 7 and 8
            // become [7,8]. An empty list still writes an empty array, and only null omits the
            // key.
            privacy.gppSid?.let { sids ->
                put(K_GPP_SID, JSONArray().apply { sids.forEach { put(it.toInt()) } })
            }
            // coppa is written unconditionally, so the privacy object always has at least this key
            // even when every other privacy field is null.
            put(K_COPPA, privacy.coppa)
        })
        // The identity section is always added, so it is an empty object when both ids are null.
        put(K_IDENTITY, JSONObject().apply {
            identity.ifa?.let { put(K_IFA, it) }
            identity.bmIfv?.let { put(K_BM_IFV, it) }
        })
        put(K_APP, JSONObject().apply {
            app.version?.let { put(K_VER, it) }
            app.bundle?.let { put(K_BUNDLE, it) }
            app.appKey?.let { put(K_APP_KEY, it) }
            // framework_name is always the constant "native", whatever the app data holds.
            put(K_FRAMEWORK_NAME, "native")
        })
        put(K_DEVICE, JSONObject().apply {
            // Enum-like values such as device type, OS and connection type are written through
            // their value property, not their names.
            put(K_TYPE, device.deviceType.value)
            device.make?.let { put(K_MAKE, it) }
            device.model?.let { put(K_MODEL, it) }
            put(K_OS, OsType.Android.value)
            // The OS version comes from the Android release of the device running the code, not
            // from DeviceInfo.
            Build.VERSION.RELEASE?.let { put(K_OSV, it) }
            device.hwv?.let { put(K_HWV, it) }
            put(K_H, device.height)
            put(K_W, device.width)
            device.ppi?.let { put(K_PPI, it) }
            device.pxRatio?.let { put(K_PXRATIO, it) }
            device.language?.let { put(K_LANGUAGE, it) }
            device.carrier?.let { put(K_CARRIER, it) }
            device.mccmnc?.let { put(K_MCCMNC, it) }
            device.userAgent?.let { put(K_UA, it) }
            device.lmt?.let { put(K_LMT, it) }
            device.totalDisk?.let { put(K_TOTALDISK, it) }
            device.diskSpace?.let { put(K_DISKSPACE, it) }
            device.totalMem?.let { put(K_TOTALMEM, it) }
            device.freeMem?.let { put(K_FREEMEM, it) }
            device.batteryLevel?.let { put(K_BATTERYLEVEL, it) }
            device.apiLevel?.let { put(K_APILEVEL, it) }
            // The connection object is always present and holds only the type.
            put(K_CONNECTION, JSONObject().apply {
                put(K_TYPE, device.connection.type.value)
            })
            // The geo object appears only when device.geo is non-null. Inside it, utc_offset_min
            // is always written while the other fields drop out when null.
            device.geo?.let { geo ->
                put(K_GEO, JSONObject().apply {
                    geo.type?.let { put(K_TYPE, it.value) }
                    geo.latitude?.let { put(K_LATITUDE, it) }
                    geo.longitude?.let { put(K_LONGITUDE, it) }
                    geo.accuracy?.let { put(K_ACCURACY, it) }
                    geo.lastFixSec?.let { put(K_LAST_FIX_SEC, it) }
                    put(K_UTC_OFFSET_MIN, geo.utcOffsetMin)
                })
            }
        })
    }

    /**
     * Uses the label "Context" rather than the class name, and each section is printed through its
     * own toString.
     */
    override fun toString(): String =
        "Context(sdk=$sdk, privacy=$privacy, identity=$identity, app=$app, device=$device)"

    companion object {
        // --- Wire keys ---
        private const val K_SDK = "sdk"
        private const val K_PRIVACY = "privacy"
        private const val K_IDENTITY = "identity"
        private const val K_APP = "app"
        private const val K_DEVICE = "device"

        private const val K_SDK_VERSION = "version"

        private const val K_CONSENT = "consent"
        private const val K_GDPR_APPLIES = "gdpr_applies"
        private const val K_GDPR_STRING = "gdpr_string"
        private const val K_CCPA_STRING = "ccpa_string"
        private const val K_GPP_STRING = "gpp_string"
        private const val K_GPP_SID = "gpp_sid"
        private const val K_COPPA = "coppa"

        private const val K_IFA = "ifa"
        private const val K_BM_IFV = "bm_ifv"

        private const val K_VER = "ver"
        private const val K_BUNDLE = "bundle"
        private const val K_APP_KEY = "app_key"
        private const val K_FRAMEWORK_NAME = "framework_name"

        /**
         * The "type" key is shared by the device, connection and geo objects. The keys do not
         * clash because each sits in a different JSON object.
         */
        private const val K_TYPE = "type"
        private const val K_MAKE = "make"
        private const val K_MODEL = "model"
        private const val K_OS = "os"
        private const val K_OSV = "osv"
        private const val K_HWV = "hwv"
        private const val K_H = "h"
        private const val K_W = "w"
        private const val K_PPI = "ppi"
        private const val K_PXRATIO = "pxratio"
        private const val K_LANGUAGE = "language"
        private const val K_CARRIER = "carrier"
        private const val K_MCCMNC = "mccmnc"
        private const val K_UA = "ua"
        private const val K_LMT = "lmt"
        private const val K_TOTALDISK = "totaldisk"
        private const val K_DISKSPACE = "diskspace"
        private const val K_TOTALMEM = "totalmem"
        private const val K_FREEMEM = "freemem"
        private const val K_BATTERYLEVEL = "batterylevel"
        private const val K_APILEVEL = "apilevel"
        private const val K_CONNECTION = "connection"

        private const val K_GEO = "geo"
        private const val K_LATITUDE = "latitude"
        private const val K_LONGITUDE = "longitude"
        private const val K_ACCURACY = "accuracy"
        private const val K_LAST_FIX_SEC = "last_fix_sec"
        private const val K_UTC_OFFSET_MIN = "utc_offset_min"

        /**
         * Holds the five top-level section keys that toJson writes.
         */
        private val allKeys = hashSetOf(K_SDK, K_PRIVACY, K_IDENTITY, K_APP, K_DEVICE)
    }
}
