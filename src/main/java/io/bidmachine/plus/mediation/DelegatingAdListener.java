/*
 * Forwards every FilledAdListener callback to whatever listener the provider returns at that
 * moment. This lets the target be swapped or cleared after this object has been handed out. When
 * the provider returns null, the event is dropped without error. The provider is called once per
 * event, and its result is not cached.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.mediation.ads.FilledAd;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class DelegatingAdListener implements FilledAdListener {

    @Override
    public void onAdLoaded(@NotNull FilledAd filledAd) {
        // The listener is looked up per event, not in the constructor, so a listener set after
        // loading still receives later events such as onAdShown.
        FilledAdListener l = provider.invoke();
        if (l != null) {
            l.onAdLoaded(filledAd);
        }
    }

    @Override
    public void onLoadFailed(@NotNull Throwable throwable) {
        FilledAdListener l = provider.invoke();
        if (l != null) {
            l.onLoadFailed(throwable);
        }
    }

    @Override
    public void onAdClicked(@NotNull FilledAd filledAd) {
        FilledAdListener l = provider.invoke();
        if (l != null) {
            l.onAdClicked(filledAd);
        }
    }

    @Override
    public void onRevenuePaid(@NotNull FilledAd filledAd) {
        FilledAdListener l = provider.invoke();
        if (l != null) {
            l.onRevenuePaid(filledAd);
        }
    }

    @Override
    public void onAdShown(@NotNull FilledAd filledAd) {
        FilledAdListener l = provider.invoke();
        if (l != null) {
            l.onAdShown(filledAd);
        }
    }

    @Override
    public void onAdReplaced(@NotNull FilledAd filledAd, @NotNull FilledAd replacingAd) {
        // Both ads are passed on in the same order: the replaced ad first, then its replacement.
        FilledAdListener l = provider.invoke();
        if (l != null) {
            l.onAdReplaced(filledAd, replacingAd);
        }
    }

    @Override
    public void onAdExpired(@NotNull FilledAd filledAd) {
        FilledAdListener l = provider.invoke();
        if (l != null) {
            l.onAdExpired(filledAd);
        }
    }

    @Override
    public void onShowFailed(@NotNull Throwable e) {
        FilledAdListener l = provider.invoke();
        if (l != null) {
            l.onShowFailed(e);
        }
    }

    public DelegatingAdListener(@NotNull Function0<FilledAdListener> provider) {
        this.provider = provider;
    }

    /**
     * Called on each callback; a null result means no listener receives that event.
     */
    @NotNull
    public final Function0<FilledAdListener> provider;
}
