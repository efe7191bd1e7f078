/*
 * Banner view that knows its placement and can route its own callbacks to a LifecycleEvent
 * channel. setEvents installs a new BannerChannelListener for a given channel, or clears the
 * listener when given null. getSize converts the SDK's banner size into the plus BannerAdSize.
 */
package io.bidmachine.plus.exchange;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.bidmachine.banner.BannerView;
import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

import kotlinx.coroutines.channels.SendChannel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventBannerView extends BannerView implements EventsAd {

    public final String placement;

    public EventBannerView(
            @NotNull Context context,
            @Nullable AttributeSet attrs,
            int bannerAdViewStyleAttr,
            @NotNull String placement
    ) {
        super(context, attrs, bannerAdViewStyleAttr);
        this.placement = placement;
    }

    @NotNull
    public View getView() {
        return this;
    }

    @Nullable
    public BannerAdSize getSize() {
        io.bidmachine.BannerAdSize adSize = getAdSize();
        if (adSize != null) {
            // The size becomes adaptive with the same dimensions, e.g. 320 by 50 gives
            // adaptive(320, 50). With no size set, null is returned.
            return BannerAdSize.Companion.adaptive(adSize.getWidth(), adSize.getHeight());
        }
        return null;
    }

    @Override
    public void setEvents(@Nullable SendChannel<? super LifecycleEvent> channel) {
        BannerChannelListener listener = null;
        if (channel != null) {
            listener = new BannerChannelListener(placement, channel);
        }
        // Passing null detaches the listener, so later callbacks are no longer forwarded anywhere.
        setListener(listener);
    }
}
