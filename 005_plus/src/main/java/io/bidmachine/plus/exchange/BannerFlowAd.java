/*
 * Holds the arguments needed to build a banner view and turns a load request into a Flow of
 * LifecycleEvents. It inherits ad, request and state tracking from BaseAdObject. Each load is
 * carried out by a BannerProducer that receives this object, the payload and the keywords.
 */
package io.bidmachine.plus.exchange;

import android.content.Context;
import android.util.AttributeSet;

import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

import java.util.Map;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BannerFlowAd extends BaseAdObject {

    public final Context context;
    public final AttributeSet attributeSet;
    public final int defStyleAttr;
    public final String placement;
    public final BannerAdSize size;
    public final AdConfig config;

    public BannerFlowAd(
            @NotNull Context context,
            @Nullable AttributeSet attributeSet,
            int defStyleAttr,
            @NotNull String placement,
            @NotNull BannerAdSize size,
            @NotNull AdConfig config
    ) {
        this.context = context;
        this.attributeSet = attributeSet;
        this.defStyleAttr = defStyleAttr;
        this.placement = placement;
        this.size = size;
        this.config = config;
    }

    @Override
    public final Flow<LifecycleEvent> loadFlow(@Nullable String payload, @Nullable Map<String, String> auctionKeywords) {
        // callbackFlow is cold, so nothing loads until the flow is collected. Each collection
        // starts a separate BannerProducer for the same payload and keywords.
        return FlowKt.callbackFlow((scope, continuation) -> new BannerProducer(this, payload, auctionKeywords).produce(scope, continuation));
    }
}
