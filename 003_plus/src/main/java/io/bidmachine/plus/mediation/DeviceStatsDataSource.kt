/*
 * Supplies memory and disk figures for a StatsDataSource and returns 0 after logging whenever a
 * platform call throws. Total memory and total disk size are cached in fields after the first
 * nonzero read, while used memory and available disk are read fresh on each call. diskBytes
 * derives used disk as the cached total minus the current available space.
 */
package io.bidmachine.plus.mediation

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import android.os.Environment
import android.os.StatFs
import io.bidmachine.plus.log.Logger
import java.lang.ref.WeakReference

class DeviceStatsDataSource(private val context: Context, private val logger: Logger) :
    StatsDataSource {

    /**
     * A value of 0 means not read yet, so totalMemory queries the system again on every call until
     * it gets a nonzero total.
     */
    private var totalMemoryBytes: Long = 0L
    private var totalDiskBytes: Long = 0L
    /**
     * Held weakly; if the reference is cleared, the ActivityManager is fetched from context again
     * and re-wrapped.
     */
    private var activityManagerRef: WeakReference<ActivityManager>? = null

    override fun usedMemory(): Long {
        return runCatching {
            val memoryInfo = Debug.MemoryInfo()
            Debug.getMemoryInfo(memoryInfo)
            // totalPss is reported in kilobytes, so 2048 KB becomes 2,097,152 bytes.
            memoryInfo.totalPss * 1024L // in bytes
        }.getOrElse {
            logger.e("SessionDataSource", it)
            0L
        }
    }

    override fun totalMemory(): Long {
        return totalMemoryBytes.takeIf { it != 0L } ?: try {
            val am = activityManagerRef?.get() ?: context.getSystemService(
                Context.ACTIVITY_SERVICE
            ).let { it as ActivityManager }.also {
                activityManagerRef = WeakReference(it)
            }
            val memoryInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(memoryInfo)
            memoryInfo.totalMem.also { totalMemoryBytes = it }
        } catch (e: Exception) {
            logger.e("SessionDataSource", e)
            0L
        }
    }

    override fun diskBytes(): Long {
        return runCatching {
            runCatching {
                // StatFs is queried only while the cached total is still 0; an inner failure is
                // logged and does not stop the subtraction below.
                if (totalDiskBytes == 0L) {
                    val stats = StatFs(Environment.getDataDirectory().absolutePath)
                    totalDiskBytes = stats.blockCountLong * stats.blockSizeLong
                }
            }.onFailure {
                logger.e("SessionDataSource", it)
            }
            // For example, a 64 GB total with 20 GB available reports 44 GB used.
            totalDiskBytes - availableDiskBytes()
        }.getOrElse {
            logger.e("SessionDataSource", it)
            0L
        }
    }

    override fun availableDiskBytes(): Long {
        return runCatching {
            val fs = StatFs(Environment.getDataDirectory().absolutePath)
            // The block count is widened to Long before the multiplication, so 10,000,000 blocks
            // of 4096 bytes do not overflow Int.
            fs.availableBlocks.toLong() * fs.blockSize
        }.getOrElse {
            logger.e("SessionDataSource", it)
            0L
        }
    }
}
