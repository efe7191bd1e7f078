package io.bidmachine.plus.mediation;

public final class InterstitialAd extends HandlerRegistry<Step> {
}
