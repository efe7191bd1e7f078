/*
 * Carries the device details of an ad request and gives them value semantics. toString renders
 * each field under a short key. It fills the OS as Android and the OS version from the running
 * system's Build.VERSION.RELEASE, and prints name and att as null. hashCode folds the same OS
 * constant and system version into a 31-multiplier chain over the fields. equals compares only the
 * constructor fields. Those extras are identical for every instance in one process, so objects
 * that are equal still get equal hashes.
 */
package io.bidmachine.plus.mediation

import android.os.Build

class RequestDeviceInfo(
    val deviceType: DeviceType,
    val make: String?, val model: String?,
    val hwVersion: String?,
    val height: Int?, val width: Int?, val ppi: Int?, val pixelRatio: Float?,
    val language: String?,
    val carrier: String?, val mccmnc: String?,
    val userAgent: String, val limitAdTracking: Boolean?,
    val totalDisk: Long?, val diskSpace: Long?,
    val totalMem: Long?, val freeMem: Long?,
    val batteryLevel: Float?,
    val apiLevel: Int?,
    val connection: ConnectionInfo,
    val geo: GeoInfo?,
) {
    /**
     * The OS version is not stored in the object: it is read from the system each time this runs,
     * so two instances always print the same osv.
     */
    override fun toString(): String {
        val os = OsType.Android
        val osv = Build.VERSION.RELEASE
        return "Device(name=null, type=$deviceType, make=$make, model=$model, os=$os, osv=$osv, hwv=$hwVersion, h=$height, w=$width, ppi=$ppi, pxratio=$pixelRatio, language=$language, carrier=$carrier, mccmnc=$mccmnc, ua=$userAgent, lmt=$limitAdTracking, totaldisk=$totalDisk, diskspace=$diskSpace, totalmem=$totalMem, freemem=$freeMem, batterylevel=$batteryLevel, att=null, apilevel=$apiLevel, connection=$connection, geo=$geo)"
    }

    /**
     * Each step multiplies the running result by 31 before adding the next field's hash.
     * Reordering fields changes the hash values, though equal objects still agree.
     */
    override fun hashCode(): Int {
        var result = deviceType.hashCode()
        // Nullable fields use Kotlin's Any?.hashCode(), which gives 0 for null, so a missing value
        // still takes its slot in the chain.
        result = 31 * result + make.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + OsType.Android.hashCode()
        // A null RELEASE value adds 0 instead of throwing.
        result = 31 * result + (Build.VERSION.RELEASE?.hashCode() ?: 0)
        result = 31 * result + hwVersion.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + ppi.hashCode()
        result = 31 * result + pixelRatio.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + carrier.hashCode()
        result = 31 * result + mccmnc.hashCode()
        result = 31 * result + userAgent.hashCode()
        result = 31 * result + limitAdTracking.hashCode()
        result = 31 * result + totalDisk.hashCode()
        result = 31 * result + diskSpace.hashCode()
        result = 31 * result + totalMem.hashCode()
        result = 31 * result + freeMem.hashCode()
        result = 31 * result + (batteryLevel?.hashCode() ?: 0)
        // att is always null
        result = 31 * result
        // The bare multiply above stands in for the att slot, so apiLevel keeps its position in
        // the chain.
        result = 31 * result + apiLevel.hashCode()
        result = 31 * result + connection.hashCode()
        result = 31 * result + geo.hashCode()
        return result
    }

    /**
     * Fields are compared in declaration order and the check stops at the first difference. OS
     * type, OS version, name and att are the same for every instance, so they are left out.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestDeviceInfo) return false
        if (deviceType != other.deviceType) return false
        if (make != other.make) return false
        if (model != other.model) return false
        if (hwVersion != other.hwVersion) return false
        if (height != other.height) return false
        if (width != other.width) return false
        if (ppi != other.ppi) return false
        // pixelRatio and batteryLevel are nullable Floats, so != compares them through equals on
        // boxed values, not as primitive floats.
        if (pixelRatio != other.pixelRatio) return false
        if (language != other.language) return false
        if (carrier != other.carrier) return false
        if (mccmnc != other.mccmnc) return false
        if (userAgent != other.userAgent) return false
        if (limitAdTracking != other.limitAdTracking) return false
        if (totalDisk != other.totalDisk) return false
        if (diskSpace != other.diskSpace) return false
        if (totalMem != other.totalMem) return false
        if (freeMem != other.freeMem) return false
        if (batteryLevel != other.batteryLevel) return false
        if (apiLevel != other.apiLevel) return false
        // connection and geo use their own equals; GeoInfo compares its five fields by value.
        if (connection != other.connection) return false
        if (geo != other.geo) return false
        return true
    }
    companion object {
        private val names = hashSetOf(
            "name",
            "type",
            "make",
            "model",
            "os",
            "osv",
            "hwv",
            "h",
            "w",
            "ppi",
            "pxratio",
            "language",
            "carrier",
            "mccmnc",
            "ua",
            "lmt",
            "totaldisk",
            "diskspace",
            "totalmem",
            "freemem",
            "batterylevel",
            "att",
            "apilevel",
            "connection",
            "geo"
        )
    }
}
