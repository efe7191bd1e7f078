/*
 * Turns the SDK's ad-request callbacks into lifecycle events pushed onto a coroutine channel. A
 * successful auction becomes a RequestSuccess carrying ad info tagged with adId. Both a failure
 * and an expiry become RequestFailed, with the error converted by BidMachineErrorMapper.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.AdRequest;
import io.bidmachine.AdRequest$AdRequestListener;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent$RequestFailed;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent$RequestSuccess;
import io.bidmachine.utils.BMError;

import kotlinx.coroutines.channels.SendChannel;

public final class AdRequestEventSender implements AdRequest$AdRequestListener {

    public final String adId;
    public final SendChannel channel;

    public AdRequestEventSender(String adId, SendChannel channel) {
        this.adId = adId;
        this.channel = channel;
    }

    @Override
    public void onRequestSuccess(AdRequest adRequest,
                                 AuctionResult auctionResult) {

        // trySend does not suspend, so the SDK callback returns at once; its result is not
        // inspected here.
        channel.trySend_JP2dKIU(new LifecycleEvent$RequestSuccess(
                AdInfoMapper.toAdInfo(auctionResult, adId)));
    }

    @Override
    public void onRequestFailed(AdRequest adRequest, BMError bmError) {

        channel.trySend_JP2dKIU(new LifecycleEvent$RequestFailed(
                BidMachineErrorMapper.toBidMachineError(bmError)));
    }

    @Override
    public void onRequestExpired(AdRequest adRequest) {

        // Expiry carries no error object of its own, so the fixed RequestExpired error is mapped
        // like any other failure.
        channel.trySend_JP2dKIU(new LifecycleEvent$RequestFailed(
                BidMachineErrorMapper.toBidMachineError(BMError.RequestExpired)));
    }
}
