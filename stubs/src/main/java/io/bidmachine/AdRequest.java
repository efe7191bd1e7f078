// Stand-in for the outside io.bidmachine SDK: a request runs a local auction when an ad loads it.
// A blank placement id has no fill; any other placement wins at PRICE on NETWORK_KEY.
// Win and loss notices are recorded so that tests can read them.
package io.bidmachine;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public abstract class AdRequest {
    public static final double PRICE = 1.5;
    public static final String NETWORK_KEY = "bidmachine";
    public static final String DEMAND_SOURCE = "stand-in";

    private final AdPlacementConfig config;
    private final String bidPayload;
    private final AdRequestListener listener;
    private AuctionResult auctionResult;
    private boolean mediationWin;
    private String lossNetwork;
    private double lossPrice;
    private boolean destroyed;

    protected AdRequest(Builder<?, ?> builder) {
        this.config = builder.config;
        this.bidPayload = builder.bidPayload;
        this.listener = builder.listener;
    }

    /**
     * Runs the auction and tells the request listener; returns the error, or null when it won.
     * The ads call it when they load.
     */
    public BMError request() {
        String placementId = config.getPlacementId();
        if (placementId == null || placementId.trim().isEmpty()) {
            if (listener != null) {
                listener.onRequestFailed(this, BMError.NoFill);
            }
            return BMError.NoFill;
        }
        auctionResult = new AuctionResult(PRICE, NETWORK_KEY, DEMAND_SOURCE);
        if (listener != null) {
            listener.onRequestSuccess(this, auctionResult);
        }
        return null;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    public AdPlacementConfig getPlacementConfig() {
        return config;
    }

    public String getBidPayload() {
        return bidPayload;
    }

    public void notifyMediationWin() {
        mediationWin = true;
    }

    public void notifyMediationLoss(String winnerNetwork, double winnerPrice) {
        lossNetwork = winnerNetwork;
        lossPrice = winnerPrice;
    }

    public boolean isMediationWin() {
        return mediationWin;
    }

    public String getLossNetwork() {
        return lossNetwork;
    }

    public double getLossPrice() {
        return lossPrice;
    }

    public void destroy() {
        destroyed = true;
    }

    public interface AdRequestListener {
        void onRequestSuccess(AdRequest request, AuctionResult auctionResult);

        void onRequestFailed(AdRequest request, BMError error);

        void onRequestExpired(AdRequest request);
    }

    /** Base of the request builders: B is the builder itself, R the request it builds. */
    public abstract static class Builder<B extends Builder<B, R>, R extends AdRequest> {
        private final AdPlacementConfig config;
        private String bidPayload;
        private AdRequestListener listener;

        protected Builder(AdPlacementConfig config) {
            this.config = config;
        }

        @SuppressWarnings("unchecked")
        public B setBidPayload(String bidPayload) {
            this.bidPayload = bidPayload;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setListener(AdRequestListener listener) {
            this.listener = listener;
            return (B) this;
        }

        public abstract R build();
    }
}
