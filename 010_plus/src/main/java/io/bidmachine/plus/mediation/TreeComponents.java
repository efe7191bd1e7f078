/*
 * Builds the SignalReader and SignalWriter for one auction tree and bid result. The reader is
 * created first because the writer takes it as an argument.
 */
package io.bidmachine.plus.mediation;

public final class TreeComponents {
    public final SignalReader signalReader;
    public final SignalWriter signalWriter;

    public TreeComponents(AuctionTree tree, BidResult bidResult) {
        SignalReader reader = new SignalReader(tree, bidResult);
        signalReader = reader;
        signalWriter = new SignalWriter(tree, reader, bidResult);
    }
}
