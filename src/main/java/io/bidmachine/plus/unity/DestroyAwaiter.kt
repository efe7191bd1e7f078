package io.bidmachine.plus.unity

import android.app.Activity
import android.app.Application
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends a coroutine until the provided [activity] is destroyed.
 *
 * The lifecycle callback is registered on the [Application] and handed to
 * [invokeOnCancellation], so it is unregistered when the wait is cancelled.
 */
class DestroyAwaiter {

    suspend fun awaitDestroy(application: Application, activity: Activity) =
        suspendCancellableCoroutine<Unit> { continuation ->
            val callback = ActivityLifecycleWatcher(activity, application, continuation)
            // Registered before the callback is added, so a cancellation at any point unregisters
            // the callback.
            continuation.invokeOnCancellation(LifecycleUnregisterHandler(application, callback))
            application.registerActivityLifecycleCallbacks(callback)
        }
}
