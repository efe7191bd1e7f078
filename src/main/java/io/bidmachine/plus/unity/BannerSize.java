package io.bidmachine.plus.unity;

/**
 * Width and height, in px, of the area a banner must fit into.
 */
final class BannerSize {
    /**
     * Both fields are final, so a size never changes after construction.
     */
    final int width;
    final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
