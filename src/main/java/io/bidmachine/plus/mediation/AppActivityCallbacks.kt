/*
 * Tracks whether the app is in the foreground. A resume stores the activity in a weak reference
 * and sets Resumed; a pause sets Paused. All other lifecycle events are ignored. The weak
 * reference lets a stored activity still be garbage-collected.
 */
package io.bidmachine.plus.mediation

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Whether the app has a resumed activity.
 */
enum class VisibilityState {
    Resumed,
    Paused,
}

/**
 * Keeps the tracker's state and current activity in step with the activities' lifecycle.
 */
internal class AppActivityCallbacks(private val tracker: AppStateTracker) : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        // Set before the state, so a collector reacting to Resumed reads the new activity.
        tracker.activityRef = WeakReference(activity)
        tracker.stateFlow.value = VisibilityState.Resumed
    }

    override fun onActivityPaused(activity: Activity) {
        // activityRef is left unchanged, so it can still point at the paused activity.
        tracker.stateFlow.value = VisibilityState.Paused
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
