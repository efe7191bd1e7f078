package io.bidmachine.plus.mediation

/**
 * `device.type` of the request context (OpenRTB device types).
 */
enum class DeviceType(@JvmField val value: Int) {
    /**
     * The values are the codes written into the request, so changing one changes what the server
     * receives.
     */
    PhoneDevice(4),
    Tablet(5),
}

/**
 * `device.os` of the request context.
 */
enum class OsType(@JvmField val value: Int) {
    Android(2),
}

/**
 * `device.geo.type` of the request context (OpenRTB location types).
 */
enum class LocationType(@JvmField val value: Int) {
    Gps(1),
}

/**
 * `device.connection.type` of the request context (OpenRTB connection types).
 */
enum class ConnectionType(@JvmField val value: Int) {
    /**
     * Codes 0 to 7 follow the OpenRTB connection types, where 0 means the type is not known.
     */
    Invalid(0),
    Ethernet(1),
    Wifi(2),
    CellularNetworkUnknown(3),
    CellularNetwork2g(4),
    CellularNetwork3g(5),
    CellularNetwork4g(6),
    CellularNetwork5g(7),
}

/**
 * `demands.<id>.status` of an RTB request: how fetching the demand's bid token ended.
 */
enum class BidResultStatus(@JvmField val value: String) {
    Success("success"),
    Error("error"),
    Timeout("timeout"),
}

/**
 * `orientation` of an RTB request.
 */
enum class Orientation(@JvmField val value: String) {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
}

/**
 * Device facts for the request context.
 */
internal interface DeviceDataProvider {
    fun getUserAgent(): String
    fun getManufacturer(): String
    fun getDeviceName(): String
    fun getOsVersion(): String
    fun getHardware(): String
    fun getDensityDpi(): Int
    /**
     * Only the operator values may be null; every other getter must return a value.
     */
    fun getOperatorCode(): String?
    fun getFormattedOperator(): String?
    fun getConnectionType(): ConnectionType
}
