/*
 * Starts a session at most once: the first start call creates a random session id, registers a
 * MemoryPressureListener on the application context and logs the id. The two public lists of
 * low-memory times are never written in this class.
 */
package io.bidmachine.plus.mediation

import android.app.Application
import android.content.Context
import android.os.SystemClock
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.log.Logger
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

class SessionTracker(
    private val context: Context,
    val logger: TagLogger,
) : ConfigMarker {

    private val started = AtomicBoolean(false)
    private var sessionId: String = ""
    @JvmField
    val lowMemoryTimestamps = ArrayList<Long>()
    @JvmField
    val lowMemoryElapsedRealtimes = ArrayList<Long>()

    fun start() {
        // compareAndSet lets only the first caller, on any thread, get past this point; later
        // calls return at once.
        if (!started.compareAndSet(false, true)) return
        sessionId = UUID.randomUUID().toString()
        System.currentTimeMillis()
        SystemClock.elapsedRealtime()

        (context.applicationContext as Application).registerComponentCallbacks(MemoryPressureListener(this))

        logger.d { "Session started with sessionId=$sessionId" }
    }
}
