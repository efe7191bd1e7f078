// Stand-in for the outside io.bidmachine SDK: the outcome of a won auction.
package io.bidmachine.models;

public final class AuctionResult {
    private final double price;
    private final String networkKey;
    private final String demandSource;

    public AuctionResult(double price, String networkKey, String demandSource) {
        this.price = price;
        this.networkKey = networkKey;
        this.demandSource = demandSource;
    }

    public double getPrice() {
        return price;
    }

    public String getNetworkKey() {
        return networkKey;
    }

    public String getDemandSource() {
        return demandSource;
    }
}
