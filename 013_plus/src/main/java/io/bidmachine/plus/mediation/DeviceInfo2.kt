/*
 * Describes the device: hardware, screen, locale, network, storage, memory, battery and location
 * values passed in, plus fixed name, platform, OS version and tracking-status fields set in the
 * body. toString prints short keys that match knownKeys. hashCode folds every field, fixed ones
 * included, with a multiplier of 31. Because the fixed fields sit in the body, the generated
 * equals and copy ignore them.
 */
package io.bidmachine.plus.mediation

import android.os.Build
import io.bidmachine.plus.internal.mediation.models.AppTrackingTransparencyStatus

data class DeviceInfo2(
    val deviceType: DeviceType,
    val make: String?,
    val model: String?,
    val hardwareVersion: String?,
    val height: Int?,
    val width: Int?,
    val ppi: Int?,
    val pixelRatio: Float?,
    val language: String?,
    val carrier: String?,
    val mccmnc: String?,
    val userAgent: String,
    val limitAdTracking: Boolean?,
    val totalDiskSpace: Long?,
    val freeDiskSpace: Long?,
    val totalMemory: Long?,
    val freeMemory: Long?,
    val batteryLevel: Float?,
    val apiLevel: Int?,
    val connection: ConnectionType,
    val geo: GeoInfo?,
) {
    // Fixed values that still take part in toString and hashCode
    private val name: String? = null
    /**
     * Always Android; no constructor argument can change it.
     */
    private val os: Platform = Platform.Android
    /**
     * Read from the running device when each instance is created.
     */
    private val osv: String? = Build.VERSION.RELEASE
    private val att: AppTrackingTransparencyStatus? = null

    /**
     * Note the key pairing: totaldisk prints totalDiskSpace and diskspace prints freeDiskSpace.
     */
    override fun toString(): String =
        "Device(name=$name, type=$deviceType, make=$make, model=$model, os=$os, osv=$osv, hwv=$hardwareVersion, " +
            "h=$height, w=$width, ppi=$ppi, pxratio=$pixelRatio, language=$language, carrier=$carrier, " +
            "mccmnc=$mccmnc, ua=$userAgent, lmt=$limitAdTracking, totaldisk=$totalDiskSpace, " +
            "diskspace=$freeDiskSpace, totalmem=$totalMemory, freemem=$freeMemory, batterylevel=$batteryLevel, " +
            "att=$att, apilevel=$apiLevel, connection=$connection, geo=$geo)"

    /**
     * Height, width, ppi, pixelRatio, limitAdTracking and the four disk and memory values hash
     * as 0 when null, like the other nullable fields.
     */
    override fun hashCode(): Int {
        // Seeds from name, which is always null here, so the seed is 0. Each later field is added
        // after multiplying by 31, so reordering these lines changes the hash.
        var result = name?.hashCode() ?: 0
        result = result * 31 + deviceType.hashCode()
        result = result * 31 + (make?.hashCode() ?: 0)
        result = result * 31 + (model?.hashCode() ?: 0)
        result = result * 31 + os.hashCode()
        result = result * 31 + (osv?.hashCode() ?: 0)
        result = result * 31 + (hardwareVersion?.hashCode() ?: 0)
        // Like the other nullable fields, null here hashes as 0.
        result = result * 31 + (height?.hashCode() ?: 0)
        result = result * 31 + (width?.hashCode() ?: 0)
        result = result * 31 + (ppi?.hashCode() ?: 0)
        result = result * 31 + (pixelRatio?.hashCode() ?: 0)
        result = result * 31 + (language?.hashCode() ?: 0)
        result = result * 31 + (carrier?.hashCode() ?: 0)
        result = result * 31 + (mccmnc?.hashCode() ?: 0)
        // userAgent, deviceType, os and connection are non-null, so they are hashed with no
        // fallback.
        result = result * 31 + userAgent.hashCode()
        result = result * 31 + (limitAdTracking?.hashCode() ?: 0)
        result = result * 31 + (totalDiskSpace?.hashCode() ?: 0)
        result = result * 31 + (freeDiskSpace?.hashCode() ?: 0)
        result = result * 31 + (totalMemory?.hashCode() ?: 0)
        result = result * 31 + (freeMemory?.hashCode() ?: 0)
        result = result * 31 + (batteryLevel?.hashCode() ?: 0)
        result = result * 31 + (att?.hashCode() ?: 0)
        result = result * 31 + (apiLevel?.hashCode() ?: 0)
        result = result * 31 + connection.hashCode()
        result = result * 31 + (geo?.hashCode() ?: 0)
        return result
    }

    private companion object {
        /**
         * Lists the same 25 keys that toString prints.
         */
        val knownKeys = hashSetOf(
            "name", "type", "make", "model", "os", "osv", "hwv",
            "h", "w", "ppi", "pxratio", "language",
            "carrier", "mccmnc", "ua", "lmt",
            "totaldisk", "diskspace", "totalmem", "freemem", "batterylevel",
            "att", "apilevel", "connection", "geo",
        )
    }
}
