/*
 * Helper shared by the ad listeners for success-side events. It builds ad info from an ad's
 * auction result and the implementer's placement. The callback turns that ad info into a
 * LifecycleEvent, which is then sent on the implementer's channel.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.IAd;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.plus.AdInfo;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.channels.SendChannel;

import org.jetbrains.annotations.NotNull;

public interface AuctionEventSender {

    @NotNull
    SendChannel<? super LifecycleEvent> getChannel();

    @NotNull
    String getPlacement();

    default void sendAuctionEvent(@NotNull IAd iAd, @NotNull Function1<? super AdInfo, ? extends LifecycleEvent> callback) {
        AuctionResult auctionResult = iAd.getAuctionResult();
        // With no auction result, nothing is sent and the callback is never invoked, so the event
        // is dropped.
        if (auctionResult != null) {
            ChannelEvents.trySend(getChannel(),
                    callback.invoke(AdInfoMapper.toAdInfo(auctionResult, getPlacement()))
            );
        }
    }
}
