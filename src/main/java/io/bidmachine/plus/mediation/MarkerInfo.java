package io.bidmachine.plus.mediation;

/**
 * The advertising id of the device and whether the user limits ad tracking.
 */
public final class MarkerInfo {
    private final String deviceTag;
    private final boolean appSetId;

    /**
     * ContextHolder passes the info's name and isActive, in that order.
     */
    public MarkerInfo(String deviceTag, boolean appSetId) {
        this.deviceTag = deviceTag;
        this.appSetId = appSetId;
    }

    public final String deviceTag() {
        return deviceTag;
    }

    public final boolean appSetId() {
        return appSetId;
    }
}
