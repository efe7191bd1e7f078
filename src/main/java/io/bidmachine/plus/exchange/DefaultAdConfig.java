/*
 * AdConfig implementation with no settings of its own.
 */
package io.bidmachine.plus.exchange;

public final class DefaultAdConfig implements AdConfig {

}
