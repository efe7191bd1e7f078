package io.bidmachine.plus.internal.mediation.ads.banner.helper

import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import kotlin.math.pow
import kotlin.math.sqrt

@InternalBidMachineApi
class DeviceInfo(context: Context) {

    private val applicationContext = context.applicationContext
    /**
     * Computed on first call and reused afterwards, so later display changes are not picked up.
     */
    private val isTabletValue by lazy { computeIsTablet() }

    fun isTablet(): Boolean = isTabletValue

    private fun computeIsTablet(): Boolean {
        // Without a default display the device is treated as not a tablet.
        val display = getDisplay() ?: return false
        val metrics = DisplayMetrics()
        val real = Point()
        display.getRealSize(real)
        display.getMetrics(metrics)
        // Pixels divided by dots per inch give each side in inches; 1080 px at 420 dpi is about
        // 2.57 in.
        val width = real.x / metrics.xdpi
        val height = real.y / metrics.ydpi
        // Diagonal from both sides, e.g. 2.57 and 5.49 in give about 6.06 in, which counts as a
        // phone.
        val diagonalInches = sqrt(width.toDouble().pow(2.0) + height.toDouble().pow(2.0))
        return diagonalInches > TABLET_DIAGONAL_INCHES
    }

    private fun getDisplay(): Display? {
        val windowService = applicationContext.getSystemService(Context.WINDOW_SERVICE)
        return (windowService as WindowManager).defaultDisplay
    }

    private companion object {
        /**
         * The diagonal screen size in inches above which the device is considered a tablet.
         * The value is used to determine whether the device is a phone or a tablet.
         */
        private const val TABLET_DIAGONAL_INCHES = 7.0
    }

}
