package io.bidmachine.plus.exchange;

import io.bidmachine.AdRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;
import io.bidmachine.utils.BMError;

import kotlinx.coroutines.channels.SendChannel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps ad request outcomes to lifecycle events on the given channel.
 */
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
     * Unlike the ad listeners, a null auction result is passed straight to mapToAdInfo here
     * instead of being checked first.
     */
    @Override
    public void onRequestSuccess(@NotNull AdRequest request, @Nullable AuctionResult auctionResult) {
        channel.trySend_JP2dKIU(new LifecycleEvent.RequestSuccess(
                AuctionInfoKt.mapToAdInfo(auctionResult, placement)
        ));
    }

    @Override
    public void onRequestFailed(@NotNull AdRequest request, @NotNull BMError bmError) {
        channel.trySend_JP2dKIU(new LifecycleEvent.RequestFailed(ErrorMapperKt.mapToError(bmError)));
    }

    /**
     * Expiry is reported as a request failure using the SDK's RequestExpired error, so collectors
     * cannot tell it apart from other failures by event type.
     */
    @Override
    public void onRequestExpired(@NotNull AdRequest request) {
        channel.trySend_JP2dKIU(new LifecycleEvent.RequestFailed(ErrorMapperKt.mapToError(BMError.RequestExpired)));
    }
}
