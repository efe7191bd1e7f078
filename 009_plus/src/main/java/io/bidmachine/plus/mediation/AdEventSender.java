/*
 * Turns Bidon ad callbacks into BidMachine lifecycle events. An implementer supplies an ad unit id
 * and a send channel. The shared sendEvent default builds an AdInfo from a Bidon Ad, passes it to
 * a caller-chosen event factory, and pushes the resulting event onto the channel. Revenue and its
 * precision come from an AdValue when one is given; otherwise revenue is derived from the ad's
 * price and marked Unknown.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.AdInfo;
import io.bidmachine.plus.RevenuePrecision;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.channels.SendChannel;

import org.bidon.sdk.ads.Ad;
import org.bidon.sdk.logs.analytic.AdValue;

public interface AdEventSender {

    String getAdUnitId();

    SendChannel<LifecycleEvent> getChannel();

    /**
     * In the listeners below only onRevenuePaid passes a non-null adValue; every other ad callback
     * passes null and takes the price-based branch.
     */
    default void sendEvent(Ad ad,
                           Function1<AdInfo, LifecycleEvent> eventFactory,
                           AdValue adValue) {
        AdInfo adInfo;
        if (adValue != null) {
            String adUnitId = getAdUnitId();
            double revenue = adValue.getAdRevenue();

            // Maps Bidon's revenue precision onto BidMachine's
            RevenuePrecision precision;
            // Only precision cases 1 and 2 are handled; any other case throws
            // NoWhenBranchMatchedException, and no event is sent.
            int precisionCase = PrecisionSwitchMapping.$EnumSwitchMapping$0[adValue.getPrecision().ordinal()];
            if (precisionCase == 1) {
                precision = RevenuePrecision.Exact;
            } else if (precisionCase == 2) {
                precision = RevenuePrecision.Estimated;
            } else {
                throw new NoWhenBranchMatchedException();
            }

            // Extras always hold networkName and ecpm, but dsp appears only when the ad reports
            // one, so readers must treat it as optional. The ecpm extra is the raw price, not the
            // revenue value.
            Map<String, String> builder = MapsKt.createMapBuilder();
            builder.put("networkName", ad.getNetworkName());
            String dsp = ad.getDsp();
            if (dsp != null) {
                builder.put("dsp", dsp);
            }
            builder.put("ecpm", String.valueOf(ad.getPrice()));
            Map<String, String> extras = MapsKt.build(builder);

            adInfo = new AdInfo(adUnitId, revenue, precision, extras);
        } else {
            // Example: an ad price of 2.5 gives revenue 0.0025 with precision Unknown, while the
            // extras still report ecpm as "2.5".
            String adUnitId = getAdUnitId();
            RevenuePrecision precision = RevenuePrecision.Unknown;
            // The ad's price is treated as CPM, so it is divided by 1000
            double revenue = ad.getPrice() / 1000.0;

            Map<String, String> builder = MapsKt.createMapBuilder();
            builder.put("networkName", ad.getNetworkName());
            String dsp = ad.getDsp();
            if (dsp != null) {
                builder.put("dsp", dsp);
            }
            builder.put("ecpm", String.valueOf(ad.getPrice()));
            Map<String, String> extras = MapsKt.build(builder);

            adInfo = new AdInfo(adUnitId, revenue, precision, extras);
        }

        // The result of trySend_JP2dKIU is not checked, and this method never suspends, so Bidon
        // callbacks never wait on whoever consumes the channel.
        getChannel().trySend_JP2dKIU(eventFactory.invoke(adInfo));
    }

}
