// Stand-in for the outside io.bidmachine SDK: a banner view. Loading runs the request's auction on
// the main looper; the impression is reported once the loaded view is attached to a window.
// click() and expire() stand for the user and the ad's own timer, so that tests can drive the ad.
package io.bidmachine.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import io.bidmachine.BannerAdSize;
import io.bidmachine.IAd;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class BannerView extends FrameLayout implements IAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private BannerListener listener;
    private BannerRequest request;
    private boolean loading;
    private boolean loaded;
    private boolean expired;
    private boolean impressed;
    private boolean destroyed;

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /** The size the last load asked for; null before a load. */
    public BannerAdSize getAdSize() {
        return request != null ? request.getPlacementConfig().getBannerSize() : null;
    }

    /**
     * Nothing is drawn into this view. It stays an empty FrameLayout, unlike the SDK, which
     * renders the ad creative inside it.
     */
    public void load(BannerRequest request) {
        this.request = request;
        loading = true;
        main.post(() -> {
            if (destroyed) {
                return;
            }
            BMError error = request.request();
            loading = false;
            loaded = error == null;
            BannerListener l = listener;
            if (l != null) {
                if (error != null) {
                    l.onAdLoadFailed(this, error);
                } else {
                    l.onAdLoaded(this);
                }
            }
            reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        BannerListener l = listener;
        if (loaded && !impressed && !expired && isAttachedToWindow() && l != null) {
            impressed = true;
            l.onAdImpression(this);
        }
    }

    /** The user clicks the banner. */
    public void click() {
        BannerListener l = listener;
        if (l != null) {
            l.onAdClicked(this);
        }
    }

    /** The loaded banner expires. */
    public void expire() {
        expired = true;
        BannerListener l = listener;
        if (l != null) {
            l.onAdExpired(this);
        }
    }

    @Override
    public AuctionResult getAuctionResult() {
        return loaded ? request.getAuctionResult() : null;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isExpired() {
        return expired;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
