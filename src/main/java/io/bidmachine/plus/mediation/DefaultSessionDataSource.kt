/*
 * Reads device storage and memory figures in bytes. When a platform call throws, most of the
 * readers log it and return 0. Disk and memory totals are cached in fields after the first
 * non-zero read, with 0 meaning not read yet. Used storage combines the cached total with a fresh
 * available-storage reading.
 */
package io.bidmachine.plus.mediation

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import android.os.Environment
import android.os.StatFs
import io.bidmachine.plus.log.Logger
import java.lang.ref.WeakReference

class DefaultSessionDataSource(
    @JvmField val context: Context,
    @JvmField val logger: Logger
) : SessionDataSource {

    private val sessions = HashMap<Any, Any>()
    private val impressions = HashMap<Any, Any>()
    /**
     * Held weakly, so the manager is fetched again if it has been collected.
     */
    private var managerRef: WeakReference<ActivityManager?>? = null
    private var cachedTotalDisk: Long = 0L
    private var cachedTotalMemory: Long = 0L

    override fun availableStorage(): Long {
        return try {
            val stat = StatFs(Environment.getDataDirectory().absolutePath)
            // The product is taken as Long, so 1,000,000 blocks × 4096 bytes gives 4,096,000,000
            // instead of overflowing Int.
            stat.availableBlocks.toLong() * stat.blockSize
        } catch (th: Throwable) {
            logger.e("SessionDataSource", th)
            0L
        }
    }

    override fun usedStorage(): Long {
        return try {
            try {
                // A failed read is logged and leaves the total at 0, so the next call tries again.
                if (cachedTotalDisk == 0L) {
                    val stat = StatFs(Environment.getDataDirectory().absolutePath)
                    cachedTotalDisk = stat.blockCountLong * stat.blockSizeLong
                }
            } catch (th: Throwable) {
                logger.e("SessionDataSource", th)
            }
            // Used space is the total minus the available space. If the total was never read, the
            // result is negative; only a throw here yields 0.
            cachedTotalDisk - availableStorage()
        } catch (th2: Throwable) {
            logger.e("SessionDataSource", th2)
            0L
        }
    }

    override fun totalMemory(): Long {
        return if (cachedTotalMemory != 0L) {
            cachedTotalMemory
        } else try {
            // Reuses the cached manager or asks the context for a new one and stores it.
            val manager = managerRef?.get() ?: ((context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).also { act ->
                managerRef = WeakReference(act)
            })
            val result = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(result)
            // A totalMem of 0 is stored as if unread, so the next call queries again.
            cachedTotalMemory = result.totalMem
            result.totalMem
        } catch (e: Exception) {
            logger.e("SessionDataSource", e)
            0L
        }
    }

    override fun usedMemory(): Long {
        return try {
            val memInfo =  Debug.MemoryInfo()
            Debug.getMemoryInfo(memInfo)
            // totalPss is in kilobytes, so 50,000 KB becomes 51,200,000 bytes.
            memInfo.totalPss * 1024L
        } catch (e: Throwable) {
            logger.e("SessionDataSource", e)
            0L
        }
    }

}
