/*
 * Forwards each AdCallback event to whatever callback the provider returns at the moment of that
 * event. The real target can therefore change or disappear between events.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.mediation.ads.FilledAd;

import kotlin.jvm.functions.Function0;

public final class DelegatingAdListener implements AdCallback {

    /**
     * Invoked anew for each event and cast to AdCallback. A null result drops the event silently,
     * and a result of another type throws ClassCastException.
     */
    public final Function0 provider;

    public DelegatingAdListener(Function0 provider) {
        this.provider = provider;
    }

    @Override
    public void onAdLoaded(FilledAd filledAd) {
        // The callback is looked up on every call rather than cached, so a replaced or cleared
        // target takes effect at once. Each method below repeats this lookup and null check.
        AdCallback callback = (AdCallback) provider.invoke();
        if (callback != null) {
            callback.onAdLoaded(filledAd);
        }
    }

    @Override
    public void onLoadFailed(Throwable th) {
        AdCallback callback = (AdCallback) provider.invoke();
        if (callback != null) {
            callback.onLoadFailed(th);
        }
    }

    @Override
    public void onAdClicked(FilledAd filledAd) {
        AdCallback callback = (AdCallback) provider.invoke();
        if (callback != null) {
            callback.onAdClicked(filledAd);
        }
    }

    @Override
    public void onAdClosed(FilledAd filledAd) {
        AdCallback callback = (AdCallback) provider.invoke();
        if (callback != null) {
            callback.onAdClosed(filledAd);
        }
    }

    @Override
    public void onAdReady(FilledAd filledAd) {
        AdCallback callback = (AdCallback) provider.invoke();
        if (callback != null) {
            callback.onAdReady(filledAd);
        }
    }

    @Override
    public void onAdReplaced(FilledAd oldAd, FilledAd newAd) {
        // Passes both ads through unchanged, old ad first and new ad second.
        AdCallback callback = (AdCallback) provider.invoke();
        if (callback != null) {
            callback.onAdReplaced(oldAd, newAd);
        }
    }

    @Override
    public void onAdShown(FilledAd filledAd) {
        AdCallback callback = (AdCallback) provider.invoke();
        if (callback != null) {
            callback.onAdShown(filledAd);
        }
    }

    @Override
    public void onShowFailed(Throwable th) {
        AdCallback callback = (AdCallback) provider.invoke();
        if (callback != null) {
            callback.onShowFailed(th);
        }
    }
}
