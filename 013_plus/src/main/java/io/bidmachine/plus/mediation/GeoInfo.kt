/*
 * Holds a location fix with optional coordinates, accuracy, fix age and UTC offset.
 */
package io.bidmachine.plus.mediation

internal data class GeoInfo(
    val latitude: Float?,
    val longitude: Float?,
    val accuracy: Int?,
    val lastFixSec: Long?,
    val utcOffsetMin: Int?,
) {
    /**
     * Declared in the body, so it is the same Gps value for every instance and is left out of the
     * generated equals and copy.
     */
    val type = LocationType.Gps

    override fun toString(): String =
        "Geo(type=$type, latitude=$latitude, longitude=$longitude, accuracy=$accuracy, lastFixSec=$lastFixSec, utcOffsetMin=$utcOffsetMin)"

    /**
     * Combines type and each field with multiplier 31, with nulls counting as 0. It stays
     * consistent with equals because type never varies.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = result * 31 + (latitude?.hashCode() ?: 0)
        result = result * 31 + (longitude?.hashCode() ?: 0)
        result = result * 31 + (accuracy?.hashCode() ?: 0)
        result = result * 31 + (lastFixSec?.hashCode() ?: 0)
        result = result * 31 + (utcOffsetMin?.hashCode() ?: 0)
        return result
    }

    companion object {
        private val allowedKeys = hashSetOf("type", "latitude", "longitude", "accuracy", "last_fix_sec", "utc_offset_min")
    }
}
