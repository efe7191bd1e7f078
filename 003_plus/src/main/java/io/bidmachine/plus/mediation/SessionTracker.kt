/*
 * Starts an app session at most once. The first startSession call creates a random UUID session
 * id, registers component callbacks on the application and logs the start. Later calls return at
 * once.
 */
package io.bidmachine.plus.mediation

import android.app.Application
import android.content.Context
import android.os.SystemClock
import io.bidmachine.plus.internal.log.TagLogger
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tracks the app session.
 */
class SessionTracker(
    val context: Context,
    val logger: TagLogger,
) : SessionListener {
    val events = ArrayList<SessionEvent>()
    val pendingEvents = ArrayList<SessionEvent>()
    val sessionStarted = AtomicBoolean(false)
    var sessionId: String = ""

    /** Starts the session. Safe to call multiple times — only the first call has effect. */
    fun startSession() {
        // compareAndSet lets only one caller, even across threads, flip the flag from false to
        // true and go on.
        if (!sessionStarted.compareAndSet(false, true)) {
            return
        }
        sessionId = UUID.randomUUID().toString()
        System.currentTimeMillis()
        SystemClock.elapsedRealtime()
        val app = context.applicationContext as Application
        val callback = SessionComponentCallbacks(sessionTracker = this)
        app.registerComponentCallbacks(callback)
        logger.d { "session: event=started sessionId=$sessionId" }
    }

}
