/*
 * Connects AppLovin SDK initialisation to a suspended coroutine: once the SDK reports that it is
 * initialised, the waiting continuation resumes with Unit and the configuration is ignored.
 */
package io.bidmachine.plus.adapters.applovinmax;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import kotlin.Unit;
import kotlin.coroutines.SafeContinuation;

public final class SdkInitCallback implements AppLovinSdk.SdkInitializationListener {
    /**
     * The continuation of the coroutine waiting for initialisation to finish.
     */
    public final SafeContinuation continuation;

    public SdkInitCallback(SafeContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onSdkInitialized(AppLovinSdkConfiguration config) {
        // A successful Result is passed as its bare value.
        continuation.resumeWith(Unit.INSTANCE);
    }
}
