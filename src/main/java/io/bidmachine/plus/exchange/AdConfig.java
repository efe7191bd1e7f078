/*
 * Marker type for ad configuration; it declares no members.
 */
package io.bidmachine.plus.exchange;

public interface AdConfig {
}
