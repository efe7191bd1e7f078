// Stand-in for the outside io.bidmachine SDK: what every ad reports of itself.
package io.bidmachine;

import io.bidmachine.models.AuctionResult;

public interface IAd {
    AuctionResult getAuctionResult();

    boolean isLoading();

    boolean isLoaded();

    boolean isExpired();

    void destroy();
}
