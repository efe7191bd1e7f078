package io.bidmachine.plus.mediation;

/**
 * The advertising id of the device and whether the user limits ad tracking.
 */
public record MarkerInfo(String deviceTag, boolean appSetId) {
}
