/*
 * Forwards logging, test-mode and regulation settings to static BidMachine SDK calls, so an
 * SdkController instance can configure that SDK.
 */
package io.bidmachine.plus.adapters.bidmachine;

import android.content.Context;

import io.bidmachine.BidMachine;
import io.bidmachine.plus.regulations.Regulation;

public final class BidMachineAdapter implements SdkController {
    public final Context context;

    public BidMachineAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setLoggingEnabled(boolean loggingEnabled) {
        BidMachine.setLoggingEnabled(loggingEnabled);
    }

    @Override
    public void setTestMode(boolean testMode) {
        BidMachine.setTestMode(testMode);
    }

    @Override
    public void updateRegulation(Regulation regulation) {
        // Only the COPPA and non-personalized flags are passed on; a null regulation throws
        // NullPointerException here, before either flag is set.
        BidMachine.setCoppa(regulation.getCoppaApplies());
        BidMachine.setNonPersonalized(regulation.getNonPersonalized());
    }
}
