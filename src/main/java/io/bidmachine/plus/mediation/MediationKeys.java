/*
 * Builds string keys from an ad type's code and an optional banner size.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.mediation.ads.AdType;

public abstract class MediationKeys {

    public static final String formatKey(AdType adType, BannerAdSize bannerAdSize) {
        String s;
        // The concatenation is never null, so with a size the key is code, underscore, size (for
        // example code_320x50); only a null size gives the bare code.
        if (bannerAdSize != null && (s = adType.getCode() + "_" + formatSize(bannerAdSize)) != null) {
            return s;
        }
        return adType.getCode();
    }

    public static final String formatSize(BannerAdSize size) {
        // An adaptive size is written as "adaptive", whatever its width and height.
        return size.isAdaptive() ? "adaptive" : size.getWidth() + "x" + size.getHeight();
    }
}
