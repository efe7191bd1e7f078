/*
 * Reports the current ad state as the latest value of the inherited intent.
 */
package io.bidmachine.plus.internal.mediation;

import io.bidmachine.plus.AdState;
import io.bidmachine.plus.internal.ads.StateController;

public final class MediationStateController extends StateController {

    @Override
    public final AdState getCurrent() {
        return getIntent().getValue();
    }
}
