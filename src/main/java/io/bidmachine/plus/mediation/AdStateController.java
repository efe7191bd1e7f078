/*
 * Reports the current ad state as the present value of the inherited intent flow.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.AdState;
import io.bidmachine.plus.internal.ads.StateController;

public final class AdStateController extends StateController {

    @Override
    public AdState getCurrent() {
        return getIntent().getValue();
    }
}
