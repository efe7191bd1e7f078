/*
 * Holds optional location data (type, coordinates, accuracy, last fix age in seconds, UTC offset
 * in minutes), each field nullable when unknown.
 */
package io.bidmachine.plus.mediation

public data class GeoInfo(
    public val type: LocationType?,
    public val latitude: Float?,
    public val longitude: Float?,
    public val accuracy: Int?,
    public val lastFixSec: Long?,
    public val utcOffsetMin: Int?,
) {

    /**
     * Prints with the prefix "Geo" rather than the class name, listing all six fields.
     */
    override fun toString(): String =
        "Geo(type=$type, latitude=$latitude, longitude=$longitude, accuracy=$accuracy, lastFixSec=$lastFixSec, utcOffsetMin=$utcOffsetMin)"

    private companion object {
        /**
         * Key names use snake_case, for example lastFixSec pairs with "last_fix_sec".
         */
        val knownKeys = hashSetOf("type", "latitude", "longitude", "accuracy", "last_fix_sec", "utc_offset_min")
    }
}
