/*
 * An IAd whose lifecycle callbacks can be routed to a channel, or detached with null.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.IAd;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

import kotlinx.coroutines.channels.SendChannel;

import org.jetbrains.annotations.Nullable;

public interface EventsAd extends IAd {

    void setEvents(@Nullable SendChannel<? super LifecycleEvent> channel);
}
