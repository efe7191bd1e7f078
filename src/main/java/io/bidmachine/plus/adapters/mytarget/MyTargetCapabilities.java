/*
 * Groups test-mode and regulation support into one capability interface for the myTarget adapter.
 */
package io.bidmachine.plus.adapters.mytarget;

import io.bidmachine.plus.mediation.adapter.SupportsRegulation;
import io.bidmachine.plus.mediation.adapter.SupportsTestMode;

public interface MyTargetCapabilities extends SupportsTestMode, SupportsRegulation {}
