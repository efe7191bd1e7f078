/*
 * Pushes a privacy Regulation into an adapter that implements SupportsRegulation, logging the
 * applied values under the adapter's demand id first. Other adapters are left unchanged, and
 * nothing is logged for them.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;

import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.mediation.adapter.Adapter;
import io.bidmachine.plus.mediation.adapter.SupportsRegulation;
import io.bidmachine.plus.regulations.Regulation;

public abstract class RegulationUtils {

    public static final void applyRegulation(@NonNull Adapter adapter,
                                             @NonNull Regulation regulation,
                                             @NonNull Logger logger) {
        SupportsRegulation r = adapter instanceof SupportsRegulation ? (SupportsRegulation) adapter : null;
        if (r != null) {
            // The message is passed as a lambda, so describeRegulation runs only if the logger
            // invokes it.
            logger.d(adapter.getDemandId().getDemandId(), () -> describeRegulation(adapter, regulation));
            r.updateRegulation(regulation);
        }
    }

    @NonNull
    public static String describeRegulation(@NonNull Adapter adapter, @NonNull Regulation regulation) {
        // Puts GDPR, COPPA, the non-personalized flag, the US privacy string and the GDPR consent
        // string on one line.
        return "Applying regulation to " + adapter.getDemandId().getDemandId() + " <- " +
                "GDPR=" + regulation.getGdpr() + ", COPPA=" + regulation.getCoppa() +
                ", nonPersonalized=" + regulation.getNonPersonalized() + ", usPrivacyString=" +
                regulation.getUsPrivacyString() + ", gdprConsentString=" + regulation.getGdprConsentString();
    }
}
