/*
 * Gives device and network details taken from Android system services and Build constants. The
 * user agent is worked out once and kept in a field, and display metrics are loaded only when
 * first needed. Operator and connection lookups ask the system services again on every call and
 * return null or Invalid when nothing is available.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import android.webkit.WebSettings
import io.bidmachine.plus.internal.mediation.ads.banner.helper.DeviceInfo
import io.bidmachine.plus.log.Logger

internal class DeviceDataSource(
    @JvmField val context: Context,
    private val logger: Logger,
    @JvmField val deviceInfo: DeviceInfo,
) : DeviceDataProvider {

    /**
     * Resources are read only when getDensityDpi first needs them.
     */
    @JvmField
    val displayMetrics = lazy { loadDisplayMetrics() }
    /**
     * Null means the agent has not been worked out yet; an empty result is stored too, so later
     * calls don't try again.
     */
    private var userAgent: String? = null

    private fun loadDisplayMetrics(): DisplayMetrics =
        context.resources.displayMetrics

    fun getWindowSize(context: Context): Point {
        // Uses the context passed in rather than the field; getSize fills the point with the
        // display size in pixels.
        val defaultDisplay = (context.getSystemService("window") as WindowManager).defaultDisplay
        val point = Point()
        defaultDisplay.getSize(point)
        return point
    }

    // Falls back to a hand-built agent, then to the http.agent property; cached after the first call.
    override fun getUserAgent(): String {
        userAgent?.let { return it }
        // Any Exception from the fallback chain ends as "", and that value is still cached.
        val agent = try {
            WebSettings.getDefaultUserAgent(context)
                ?: buildUserAgent(context)
                ?: try {
                    System.getProperty("http.agent", "")
                } catch (e: Throwable) {
                    logger.e("DeviceDataSource", e)
                    null
                }
                ?: ""
        } catch (e: Exception) {
            ""
        }
        userAgent = agent
        return agent
    }

    override fun getManufacturer(): String = Build.MANUFACTURER

    override fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    override fun getOsVersion(): String = Build.VERSION.SDK_INT.toString()

    override fun getHardware(): String = Build.HARDWARE

    override fun getDensityDpi(): Int = displayMetrics.value.densityDpi

    override fun getOperatorCode(): String? {
        val networkOperator =
            (context.getSystemService("phone") as TelephonyManager).networkOperator
        // Splits after the three-digit country code: "310260" gives "310-260", while exactly "310"
        // gives "310-". Unlike getFormattedOperator, exceptions from the service are not caught
        // here.
        if (networkOperator != null && networkOperator.length >= 3) {
            return networkOperator.substring(0, 3) + "-" + networkOperator.substring(3)
        }
        return null
    }

    /**
     * Gives the same format as getOperatorCode, but any exception gives null.
     */
    override fun getFormattedOperator(): String? {
        return try {
            val networkOperator =
                (context.getSystemService("phone") as TelephonyManager).networkOperator
                    ?: return null
            if (networkOperator.length < 3) {
                return null
            }
            val mcc = networkOperator.substring(0, 3)
            val mnc = networkOperator.substring(3)
            String.format("%s-%s", mcc, mnc)
        } catch (e: Exception) {
            null
        }
    }

    override fun getConnectionType(): ConnectionType {
        // With no active network, the result is Invalid.
        val info = (context.getSystemService("connectivity") as ConnectivityManager)
            .activeNetworkInfo ?: return ConnectionType.Invalid
        when (info.type) {
            0 -> {
                // Any subtype not listed, such as 13, falls through to CellularNetwork4g.
                return when (info.subtype) {
                    0 -> ConnectionType.CellularNetworkUnknown
                    1, 2, 4, 7, 11, 16 -> ConnectionType.CellularNetwork2g
                    3, 5, 6, 8, 9, 10, 12, 14, 15, 17 -> ConnectionType.CellularNetwork3g
                    20 -> ConnectionType.CellularNetwork5g
                    else -> ConnectionType.CellularNetwork4g
                }
            }

            1 -> return ConnectionType.Wifi
            9 -> return ConnectionType.Ethernet
            else -> return ConnectionType.Invalid
        }
    }

    private fun buildUserAgent(context: Context): String? {
        // The agent is assembled as prefix + release + "; " + model + " Build/" + build id +
        // suffix, then an optional Chrome version, " Mobile", and the app label with its version.
        val suffix = "; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0"
        val prefix = "Mozilla/5.0 (Linux; Android "
        return try {
            val builder = StringBuilder(prefix)
            builder.append(Build.VERSION.RELEASE).append("; ").append(Build.MODEL)
                .append(" Build/").append(Build.ID).append(suffix)
            val manager = context.packageManager
            try {
                // If the WebView package is missing, the Chrome segment is left out and building
                // goes on.
                val packageInfo = manager.getPackageInfo("com.google.android.webview", 0)
                builder.append(" Chrome/").append(packageInfo.versionName)
            } catch (e: Throwable) {
                logger.e("DeviceDataSource", e)
            }
            builder.append(" Mobile")
            try {
                val info = context.applicationInfo
                val packageInfo = manager.getPackageInfo(context.packageName, 0)
                val labelBuilder = builder.append(" ")
                // A labelRes of 0 means there is no string resource, so the non-localized label is
                // used instead.
                val label = if (info.labelRes == 0) {
                    info.nonLocalizedLabel.toString()
                } else {
                    context.getString(info.labelRes)
                }
                labelBuilder.append(label).append("/").append(packageInfo.versionName)
            } catch (e: Throwable) {
                logger.e("DeviceDataSource", e)
            }
            builder.toString()
        } catch (e: Throwable) {
            // Returning null lets getUserAgent fall back to the http.agent system property.
            logger.e("DeviceDataSource", e)
            null
        }
    }
}
