/*
 * Applies test mode and privacy regulation to the myTarget SDK through its static setters, so each
 * call overwrites the global settings left by earlier calls.
 */
package io.bidmachine.plus.adapters.mytarget;

import android.content.Context;

import com.my.target.common.MyTargetManager;
import com.my.target.common.MyTargetPrivacy;

import io.bidmachine.plus.regulations.Regulation;

public final class DefaultMyTargetCapabilities implements MyTargetCapabilities {
    public final Context context;

    public DefaultMyTargetCapabilities(Context context) {
        this.context = context;
    }

    @Override
    public void setTestMode(boolean testMode) {
        MyTargetManager.setDebugMode(testMode);
    }


    /**
     * Forward regulation signals to the myTarget SDK.
     */
    @Override
    public void updateRegulation(Regulation regulation) {
        boolean coppa = regulation.getCoppaApplies();
        Boolean gdpr = regulation.getGdprConsent();
        // ccpa is null when CCPA does not apply, so no CCPA flag is sent. Otherwise it holds the
        // inverse of consent, and the negation below restores it: hasCcpaConsent true gives ccpa
        // false and setCcpaUserConsent(true).
        Boolean ccpa = regulation.getCcpaApplies() ? !regulation.getHasCcpaConsent() : null;

        MyTargetPrivacy.setUserAgeRestricted(coppa);

        // A null GDPR consent means this call leaves the SDK's consent setting unchanged.
        if (gdpr != null)
            MyTargetPrivacy.setUserConsent(gdpr);

        if (ccpa != null)
            MyTargetPrivacy.setCcpaUserConsent(!ccpa);
    }
}
