/*
 * Decides whether an ad of a given size fits inside a container for a banner position, turning the
 * container's dimensions sideways for vertical positions so they line up with the rotated banner.
 */
package io.bidmachine.plus.unity;

import android.util.Size;

import io.bidmachine.plus.BannerPosition;

import kotlin.NoWhenBranchMatchedException;

public abstract class BannerFitChecker {
    public static final boolean fitsBanner(BannerPosition position, Size size, Size size2) {
        BannerSize bannerSize;
        int width = size.getWidth();
        int height = size.getHeight();
        // Vertical cases swap the container's sides, so a 400x1000 container is checked as
        // 1000x400.
        switch (BannerPositionSwitchMap.indexByPosition[position.ordinal()]) {
            case 1:
            case 2:
                bannerSize = new BannerSize(width, height);
                break;
            case 3:
            case 4:
                bannerSize = new BannerSize(height, width);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        int width2 = size2.getWidth();
        int height2 = size2.getHeight();
        // Both dimensions must hold, and an ad exactly the container's size fits.
        if (bannerSize.width >= width2 && bannerSize.height >= height2) {
            return true;
        }
        return false;
    }
}
