package io.bidmachine.plus.mediation;

/**
 * Supplies the advertising id and the limit-ad-tracking flag.
 */
public interface AdvertisingIdProvider {

    /**
     * Advertising id for requests.
     */
    String getAdvertisingId();

    /**
     * Whether the user limits ad tracking.
     */
    boolean isLimitAdTrackingEnabled();
}
