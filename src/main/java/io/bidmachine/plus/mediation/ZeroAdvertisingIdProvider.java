/*
 * Stateless AdvertisingIdProvider that returns a fixed constant id and always reports
 * limit-ad-tracking as enabled.
 */
package io.bidmachine.plus.mediation;

public final class ZeroAdvertisingIdProvider implements AdvertisingIdProvider {
    public static final ZeroAdvertisingIdProvider INSTANCE = new ZeroAdvertisingIdProvider();

    @Override
    public final String getAdvertisingId() {
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() {
        return true;
    }
}
