package io.bidmachine.plus.exchange;

import io.bidmachine.IAd;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.plus.AdInfo;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.channels.SendChannel;

/**
 * Shared send path for ad listeners; implementers supply the id stamped into ad info and the
 * channel events go to.
 */
public interface AdEventSink {

    String getAdId();

    SendChannel getChannel();

    // Builds an event from the ad's auction info and sends it; nothing is sent without an auction result
    default void sendEvent(IAd iAd, Function1 factory) {

        // Success-style events need ad info, so without an auction result the factory is never
        // called and the callback is dropped.
        AuctionResult auctionResult = iAd.getAuctionResult();
        if (auctionResult != null) {
            AdInfo adInfo = AdInfoMapper.toAdInfo(auctionResult, getAdId());
            // trySend does not suspend; a full or closed channel yields a failed result, which is
            // discarded here.
            ChannelEvents.trySend(getChannel(),
                    factory.invoke(adInfo));
        }
    }
}
