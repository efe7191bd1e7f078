package io.bidmachine.plus.exchange;

import io.bidmachine.AdRequest;
import io.bidmachine.IAd;
import io.bidmachine.plus.AdState;
import io.bidmachine.plus.Destroyable;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

import java.util.Map;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for ad objects, implementing {@link AdWinLossNotifier},
 * {@link AdStateful}, and {@link Destroyable} interfaces.
 */
public abstract class BaseAdObject implements
        AdWinLossNotifier, AdStateful, Destroyable {

    @Nullable
    public AdRequest adRequest;
    @Nullable
    public IAd ad;
    @NotNull
    public final AdStateController stateController;

    public BaseAdObject() {
        // The lambda reads the field each time, so the controller always sees the current ad,
        // including null after destroy.
        this.stateController = new AdStateController(() -> this.ad);
    }

    /**
     * Creates a cold [Flow] of [LifecycleEvent]s for loading an ad.
     *
     * @param payload          The payload associated with the request.
     * @param auctionKeywords  The auction keywords for the request.
     * @return A [Flow] emitting the [LifecycleEvent]s of the ad.
     */
    @NotNull
    public abstract Flow<LifecycleEvent> loadFlow(
            @Nullable String payload, @Nullable Map<String, String> auctionKeywords
    );

    /**
     * Retrieves the [StateFlow] representing the state of the ad.
     *
     * @return The [StateFlow] representing the state of the ad.
     */
    @NotNull
    @Override
    public final StateFlow<AdState> getStateFlow() {
        return stateController.getState();
    }

    /**
     * Destroys the ad object, releasing resources and setting the state to [AdState.Destroyed].
     */
    public void destroy() {
        if (ad != null) {
            ad.destroy();
        }
        ad = null;
        if (adRequest != null) {
            adRequest.destroy();
        }
        adRequest = null;
        stateController.set(AdState.Destroyed.INSTANCE);
    }

    /**
     * Does nothing when there is no request, for example before load or after destroy.
     */
    @Override
    public final void notifyWin() {
        if (adRequest != null) {
            adRequest.notifyMediationWin();
        }
    }

    /**
     * The SDK takes the network first, then the price, the reverse of this method's parameter
     * order.
     */
    @Override
    public final void notifyLoss(double price, @NotNull String adNetwork) {
        if (adRequest != null) {
            adRequest.notifyMediationLoss(adNetwork, price);
        }
    }
}
