/*
 * Builds ad requests from an AdLoadContext. Both builders read the ad unit, its SDK key and its
 * extras, then add the price floor under the key "jC7Fp" as a plain decimal string. The banner
 * variant also passes the activity and the banner size. The async variants hand these same
 * builders to the context's invoke_IoAF18A.
 */
package io.bidmachine.plus.adapters.applovinmax;

import android.app.Activity;

import io.bidmachine.plus.mediation.adapter.AdLoadContext;
import io.bidmachine.plus.mediation.auction.models.AdUnit;

import java.math.BigDecimal;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class AdRequestFactory {

    public static final AdRequest buildRequest(AdLoadContext context) {
        AdUnit adUnit = context.getAdUnit();
        String sdkKey = AdUnitParams.getSdkKey(context.getAdUnit());
        AdUnit extrasAdUnit = context.getAdUnit();
        Map extras = AdUnitParams.getExtras(extrasAdUnit);
        // Example: a floor of 2.0 gives "2.0" from String.valueOf, then "2" after
        // stripTrailingZeros; 1.0E10 becomes "10000000000" because toPlainString avoids exponent
        // notation.
        Double pricefloor = extrasAdUnit.getPricefloor();
        // Price floor as a plain decimal string without trailing zeros, or null when absent
        String pricefloorValue = pricefloor != null
                ? new BigDecimal(String.valueOf(pricefloor.doubleValue())).stripTrailingZeros().toPlainString()
                : null;
        // MapsKt.plus returns a new map and leaves extras unchanged; an existing "jC7Fp" entry is
        // replaced, and a missing floor is still added as a null value.
        return new AdRequest(adUnit, sdkKey, MapsKt.plus(extras, TuplesKt.to("jC7Fp", pricefloorValue)));
    }

    public static final BannerAdRequest buildBannerRequest(AdLoadContext context) {
        Activity activity = context.getActivity();
        AdUnit adUnit = context.getAdUnit();
        String sdkKey = AdUnitParams.getSdkKey(context.getAdUnit());
        AdUnit extrasAdUnit = context.getAdUnit();
        Map extras = AdUnitParams.getExtras(extrasAdUnit);
        Double pricefloor = extrasAdUnit.getPricefloor();
        String pricefloorValue = pricefloor != null
                ? new BigDecimal(String.valueOf(pricefloor.doubleValue())).stripTrailingZeros().toPlainString()
                : null;
        return new BannerAdRequest(activity, adUnit, sdkKey, MapsKt.plus(extras, TuplesKt.to("jC7Fp", pricefloorValue)),
                context.getBannerSize());
    }

    public static Object buildRequestAsync(AdLoadContext context) {
        // The lambda casts its receiver back to AdLoadContext; the returned Object is whatever
        // invoke_IoAF18A produces.
        return context.invoke_IoAF18A(receiver -> buildRequest((AdLoadContext) receiver));
    }

    public static Object buildBannerRequestAsync(AdLoadContext context) {
        return context.invoke_IoAF18A(receiver -> buildBannerRequest((AdLoadContext) receiver));
    }

}
