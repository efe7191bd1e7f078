/*
 * Forwards the outcome of an AdRequest to a channel as LifecycleEvents tagged with the placement.
 * A successful request becomes RequestSuccess, with ad info built from the auction result. Both
 * failure and expiry become RequestFailed. All sends go through ChannelEvents.trySend.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.AdRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;
import io.bidmachine.utils.BMError;

import kotlinx.coroutines.channels.SendChannel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdRequestChannelListener implements AdRequest.AdRequestListener {

    public final String placement;
    public final SendChannel<? super LifecycleEvent> channel;

    public AdRequestChannelListener(
            @NotNull String placement,
            @NotNull SendChannel<? super LifecycleEvent> channel
    ) {
        this.placement = placement;
        this.channel = channel;
    }

    /**
     * Unlike the ad listeners, a null auction result is passed straight to toAdInfo here
     * instead of being checked first.
     */
    @Override
    public void onRequestSuccess(@NotNull AdRequest request, @Nullable AuctionResult auctionResult) {
        ChannelEvents.trySend(channel, new LifecycleEvent.RequestSuccess(
                AdInfoMapper.toAdInfo(auctionResult, placement)
        ));
    }

    @Override
    public void onRequestFailed(@NotNull AdRequest request, @NotNull BMError bmError) {
        // The SDK error is mapped to the plus error type before it is sent.
        ChannelEvents.trySend(channel, new LifecycleEvent.RequestFailed(BidMachineErrorMapper.toBidMachineError(bmError)));
    }

    @Override
    public void onRequestExpired(@NotNull AdRequest request) {
        // Expiry is reported as a failure with the mapped RequestExpired error and no ad info.
        ChannelEvents.trySend(channel, new LifecycleEvent.RequestFailed(BidMachineErrorMapper.toBidMachineError(BMError.RequestExpired)));
    }
}
