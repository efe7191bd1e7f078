/*
 * Holds an optional location fix and gives it value semantics. Equality and the hash cover the
 * five fields, and toString prints them with a fixed Gps type.
 */
package io.bidmachine.plus.mediation

class GeoInfo(
    val latitude: Float?, val longitude: Float?,
    val accuracy: Int?, val lastFixSec: Long?,
    val utcOffsetMin: Int?,
) {
    override fun toString(): String = "Geo(type=${LocationType.Gps}, latitude=$latitude, longitude=$longitude, accuracy=$accuracy, lastFixSec=$lastFixSec, utcOffsetMin=$utcOffsetMin)"

    /**
     * The constant Gps type shifts every hash by the same amount, so the hash stays consistent
     * with equals, which leaves it out. Null fields hash to 0 through Kotlin's Any?.hashCode().
     */
    override fun hashCode(): Int {
        var result = LocationType.Gps.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + accuracy.hashCode()
        result = 31 * result + lastFixSec.hashCode()
        result = 31 * result + utcOffsetMin.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeoInfo) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (accuracy != other.accuracy) return false
        if (lastFixSec != other.lastFixSec) return false
        if (utcOffsetMin != other.utcOffsetMin) return false
        return true
    }
    companion object { private val names = hashSetOf("type", "latitude", "longitude", "accuracy", "last_fix_sec", "utc_offset_min") }
}
