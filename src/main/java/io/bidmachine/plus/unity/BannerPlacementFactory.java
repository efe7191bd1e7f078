/*
 * Builds the layout for a banner container: a view transform that places and rotates it for the
 * chosen position, the ad size with width and height swapped for vertical positions, and a second
 * size whose length along the banner is -1.
 */
package io.bidmachine.plus.unity;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.Size;

import io.bidmachine.plus.BannerPosition;

import kotlin.NoWhenBranchMatchedException;

public abstract class BannerPlacementFactory {
    public static final ContainerLayoutSpec createPlacement(BannerPosition position, Size bannerSize, Size adSize) {
        ViewTransform viewTransform;
        boolean z = true;
        int i;
        int i2;
        // Each transform is an origin point, a rotation in degrees and a pivot given as fractions
        // of the view; bottom anchors the lower-left corner at the container height, and right
        // turns the view 90 degrees about its top-right corner at the container width.
        switch (BannerPositionSwitchMap.indexByPosition[position.ordinal()]) {
            case 1:
                viewTransform = new ViewTransform(new Point(0, 0), 0, new PointF(0.0f, 0.0f));
                break;
            case 2:
                viewTransform = new ViewTransform(new Point(0, bannerSize.getHeight()), 0, new PointF(0.0f, 1.0f));
                break;
            case 3:
                viewTransform = new ViewTransform(new Point(0, 0), -90, new PointF(0.0f, 0.0f));
                break;
            case 4:
                viewTransform = new ViewTransform(new Point(bannerSize.getWidth(), 0), 90, new PointF(1.0f, 0.0f));
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Only the two horizontal positions keep the ad's orientation; for a 320x50 ad, a vertical
        // position yields sizes 50x320 and 50x-1, and a horizontal one yields 320x50 and -1x50.
        if (position != BannerPosition.HorizontalTop && position != BannerPosition.HorizontalBottom) {
            z = false;
        }
        if (z) {
            i = adSize.getWidth();
        } else {
            i = adSize.getHeight();
        }
        if (z) {
            i2 = adSize.getHeight();
        } else {
            i2 = adSize.getWidth();
        }
        Size size = new Size(i, i2);
        // -1 marks the dimension that follows the container
        if (z) {
            i = -1;
        }
        if (!z) {
            i2 = -1;
        }
        Size size2 = new Size(i, i2);
        return new ContainerLayoutSpec(viewTransform, size, size2);
    }
}
