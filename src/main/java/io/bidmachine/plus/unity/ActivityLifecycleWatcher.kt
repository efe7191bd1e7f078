/*
 * Turns an activity's destruction into the resumption of a suspended coroutine. The watcher is
 * registered as lifecycle callbacks on the application and resumes its continuation when its own
 * activity is destroyed, unregistering itself first. LifecycleUnregisterHandler, used as a
 * cancellation handler, unregisters the same callback, so it is dropped whether the wait ends by
 * destruction or by cancellation.
 */
package io.bidmachine.plus.unity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Resumes [continuation] once [activity] is destroyed, and then stops watching.
 */
internal class ActivityLifecycleWatcher(
    private val activity: Activity,
    private val application: Application,
    private val continuation: CancellableContinuation<Unit>
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityDestroyed(activity: Activity) {
        // The application reports every activity's destruction, so others are skipped by an
        // identity comparison.
        if (activity !== this.activity) return
        application.unregisterActivityLifecycleCallbacks(this)
        // The check skips a continuation that was already cancelled or resumed.
        if (continuation.isActive) continuation.resume(Unit)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}

/**
 * Cancellation handler that unregisters [callback] from [application].
 */
internal class LifecycleUnregisterHandler(
    private val application: Application,
    private val callback: Application.ActivityLifecycleCallbacks
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        application.unregisterActivityLifecycleCallbacks(callback)
    }
}
