package io.bidmachine.plus.exchange;

import androidx.annotation.NonNull;

import io.bidmachine.IAd;
import io.bidmachine.models.AuctionResult;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.channels.SendChannel;

/**
 * Source of auction results for one named network; implementers supply the channel to push into
 * and the network name stamped on each result.
 */
public interface AuctionResultChannel {

    @NonNull
    SendChannel getChannel();

    @NonNull
    String getNetworkName();

    default void offerAuctionResult(@NonNull IAd ad, @NonNull Function1 onOfferAuctionResult) {
        AuctionResult auctionResult;
        // Ads without an auction result send nothing, and a full or closed channel drops the value
        // silently because offer never suspends and a close cause it throws is ignored.
        if ((auctionResult = ad.getAuctionResult()) != null) {
            Object value = onOfferAuctionResult.invoke(AuctionResultMapper.convert(
                    auctionResult,
                    getNetworkName()
            ));
            try {
                getChannel().offer(value);
            } catch (Throwable ignored) {
            }
        }
    }

}
