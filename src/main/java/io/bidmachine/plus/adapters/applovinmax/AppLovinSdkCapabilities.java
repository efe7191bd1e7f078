/*
 * Combines the logging and regulation contracts into one interface, which the AppLovin SDK
 * controller implements.
 */
package io.bidmachine.plus.adapters.applovinmax;

import io.bidmachine.plus.mediation.adapter.SupportsLogging;
import io.bidmachine.plus.mediation.adapter.SupportsRegulation;

@SuppressWarnings("WeakerAccess")
public interface AppLovinSdkCapabilities extends SupportsLogging, SupportsRegulation {

}
