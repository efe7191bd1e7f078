/*
 * Callback contract for a filled ad's load, show, click, expiry, revenue and replacement events.
 * The two failure callbacks receive a Throwable instead of a FilledAd.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.mediation.ads.FilledAd;

public interface FilledAdListener {

    void onAdLoaded(FilledAd filledAd);

    void onAdShown(FilledAd filledAd);

    void onAdClicked(FilledAd filledAd);

    void onAdExpired(FilledAd filledAd);

    void onRevenuePaid(FilledAd filledAd);

    void onLoadFailed(Throwable throwable);

    void onAdReplaced(FilledAd filledAd, FilledAd filledAd2);

    void onShowFailed(Throwable throwable);

}
