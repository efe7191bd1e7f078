/*
 * Reports the ad's current state as the present value of the intent held by the base
 * StateController.
 */
package io.bidmachine.plus.internal.mediation;

import androidx.annotation.NonNull;

import io.bidmachine.plus.AdState;
import io.bidmachine.plus.internal.ads.StateController;

public final class AdStateController extends StateController {

    @NonNull
    @Override
    public AdState getCurrent() {
        return getIntent().getValue();
    }
}
