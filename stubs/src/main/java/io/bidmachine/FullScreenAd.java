// Stand-in for the outside io.bidmachine SDK: an interstitial or rewarded ad. Loading runs the
// request's auction on the main looper; show() reports the impression. click(), expire() and
// close() stand for the user and the ad's own timer, so that tests can drive the ad.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public abstract class FullScreenAd implements IAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private FullScreenAdListener listener;
    private AdRequest request;
    private boolean loading;
    private boolean loaded;
    private boolean expired;
    private boolean shown;
    private boolean destroyed;
    private static FullScreenAd lastShown;

    /** The ad shown last, so that a test or the example's user can click or close it. */
    public static FullScreenAd getLastShown() {
        return lastShown;
    }

    /**
     * The context is ignored here, unlike the SDK, which needs it to put the ad on screen.
     */
    protected FullScreenAd(Context context) {
    }

    public FullScreenAd setListener(FullScreenAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void load(FullScreenAdRequest request) {
        this.request = request;
        loading = true;
        main.post(() -> {
            if (destroyed) {
                return;
            }
            BMError error = request.request();
            loading = false;
            loaded = error == null;
            FullScreenAdListener l = listener;
            if (l == null) {
                return;
            }
            if (error != null) {
                l.onAdLoadFailed(this, error);
            } else {
                l.onAdLoaded(this);
            }
        });
    }

    public boolean canShow() {
        return loaded && !expired && !shown && !destroyed;
    }

    /**
     * Nothing is put on screen here. Only the callbacks are posted, while the SDK opens the ad
     * itself.
     */
    public void show() {
        boolean ready = canShow();
        shown = shown || ready;
        if (ready) {
            lastShown = this;
        }
        main.post(() -> {
            FullScreenAdListener l = listener;
            if (l == null) {
                return;
            }
            if (ready) {
                l.onAdImpression(this);
            } else {
                l.onAdShowFailed(this, BMError.NotLoaded);
            }
        });
    }

    /** The user clicks the shown ad. */
    public void click() {
        FullScreenAdListener l = listener;
        if (l != null) {
            l.onAdClicked(this);
        }
    }

    /** The loaded ad expires. */
    public void expire() {
        expired = true;
        FullScreenAdListener l = listener;
        if (l != null) {
            l.onAdExpired(this);
        }
    }

    /** The user closes the shown ad after watching it to the end. */
    public void close() {
        FullScreenAdListener l = listener;
        if (l != null) {
            beforeClose(l);
            l.onAdClosed(this, true);
        }
    }

    /** Called just before the close callback. */
    protected void beforeClose(FullScreenAdListener listener) {
    }

    /** The request this ad was loaded with. */
    public AdRequest getRequest() {
        return request;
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
