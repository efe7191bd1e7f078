/*
 * Keeps a state flow saying whether the app is resumed or paused. The flow is seeded from the
 * process importance at construction, and AppActivityCallbacks holding this tracker are registered
 * on the application. isVisible combines that state with a per-view geometry check.
 */
package io.bidmachine.plus.mediation;

import android.app.ActivityManager;
import android.app.Application;
import android.view.View;

import io.bidmachine.plus.log.Logger;

import java.lang.ref.WeakReference;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class AppStateTracker implements Listener {
    public final Logger logger;

    public WeakReference activityRef;

    public final MutableStateFlow<VisibilityState> stateFlow;

    public AppStateTracker(Logger logger, Application application) {
        this.logger = logger;
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        // Only IMPORTANCE_FOREGROUND or IMPORTANCE_VISIBLE start the flow as Resumed; any other
        // importance, such as a background service, starts it as Paused.
        VisibilityState visibilityState = appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE ? VisibilityState.Paused : VisibilityState.Resumed;
        this.stateFlow = StateFlowKt.MutableStateFlow(visibilityState);
        application.registerActivityLifecycleCallbacks(new AppActivityCallbacks(this));
    }

    /**
     * A view counts as visible only while the app has a resumed activity and the view passes
     * VisibilityTracker's checks (at least 85% on screen inside the activity's content).
     */
    @Override
    public boolean isVisible(View view) {
        // A fresh default VisibilityParams is used on every call.
        return stateFlow.getValue() == VisibilityState.Resumed
                && VisibilityTracker.Companion.isViewVisible(view, new VisibilityParams(), logger);
    }
}
