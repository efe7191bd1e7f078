/*
 * Passes test-mode, logging and regulation settings from the NetworkConfigurator interface
 * straight to the static BidMachine setters, holding no state besides the context it was given.
 */
package io.bidmachine.plus.adapters.bidmachine;

import android.content.Context;

import io.bidmachine.BidMachine;
import io.bidmachine.plus.regulations.Regulation;

public final class BidMachineConfigurator implements NetworkConfigurator {

    public final Context context;

    public BidMachineConfigurator(Context context) {
        this.context = context;
    }

    @Override
    public void setTestMode(boolean isTest) {
        BidMachine.setTestMode(isTest);
    }

    @Override
    public void setLoggingEnabled(boolean isLoggingEnabled) {
        BidMachine.setLoggingEnabled(isLoggingEnabled);
    }

    @Override
    public void updateRegulation(Regulation regulation) {
        // Only the COPPA and non-personalized flags are copied; the regulation must be non-null
        // because both getters are called on it directly.
        BidMachine.setCoppa(regulation.getCoppaApplies());
        BidMachine.setNonPersonalized(regulation.getNonPersonalized());
    }

}
