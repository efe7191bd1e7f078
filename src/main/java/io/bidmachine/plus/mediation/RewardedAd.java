package io.bidmachine.plus.mediation;

public final class RewardedAd extends HandlerRegistry<Condition> {
}
