/*
 * Reads device memory and storage figures: total RAM through ActivityManager, this process's PSS
 * through Debug, and free and used space on the data partition through StatFs. Totals are cached
 * in fields after the first non-zero read, while PSS and free space are read fresh on each call.
 * Every getter logs any error under the SessionDataSource tag and returns 0 instead of throwing.
 */
package io.bidmachine.plus.mediation

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import android.os.Environment
import android.os.StatFs
import io.bidmachine.plus.log.Logger
import java.lang.ref.WeakReference

class SessionMemoryDataSource(
    private val context: Context,
    private val logger: Logger,
) : AdapterProvider {
    /**
     * Held weakly and fetched again from the context once cleared.
     */
    private var activityManagerRef: WeakReference<ActivityManager>? = null
    private var totalDiskBytes: Long = 0L
    private var totalMemoryBytes: Long = 0L

    init {
        HashMap<Any, Any>()
        HashMap<Any, Any>()
    }

    fun getTotalMemoryBytes(): Long {
        // Zero means not yet read, so a device that reports 0 is queried again on every call.
        if (totalMemoryBytes != 0L) {
            return totalMemoryBytes
        }


        try {
            return run {
                val manager = activityManagerRef?.get()
                    ?: (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).also { activityManagerRef = WeakReference(it) }

                val info = ActivityManager.MemoryInfo()
                manager.getMemoryInfo(info)
                totalMemoryBytes = info.totalMem
                info.totalMem
            }
        } catch (e: Exception) {
            logger.e("SessionDataSource", e)
            return 0L
        }
    }

    fun getPssBytes(): Long = try {

        Debug.MemoryInfo().also {
            Debug.getMemoryInfo(it)
        }
            .totalPss.toLong() * 1024L
    } catch (t: Throwable) {
        logger.e("SessionDataSource", t)
        0L
    }


    fun getAvailableDiskBytes(): Long = try {
        val statFs: StatFs = StatFs(Environment.getDataDirectory().absolutePath)
        val availableBlocks: Long = statFs.getAvailableBlocks().toLong()
        val blockSize: Long = statFs.getBlockSize().toLong()
        availableBlocks * blockSize
    } catch (t: Throwable) {
        logger.e("SessionDataSource", t)
        0L
    }

    // Returns the used space: cached total size minus the currently available space
    fun getUsedDiskBytes(): Long = try {
        try {
            // The inner catch lets the subtraction still run when reading the total fails.
            if (totalDiskBytes == 0L){
                val statFs = StatFs(Environment.getDataDirectory().absolutePath)
                totalDiskBytes = statFs.blockCountLong * statFs.blockSizeLong
            }
        } catch (e: Throwable) {
            logger.e("SessionDataSource", e)
        }

        totalDiskBytes - getAvailableDiskBytes()
    } catch (e: Throwable) {
        logger.e("SessionDataSource", e)
        0L
    }

}
