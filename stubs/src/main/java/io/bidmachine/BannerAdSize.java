// Stand-in for the outside io.bidmachine SDK: banner sizes in dp.
package io.bidmachine;

public final class BannerAdSize {
    public static final BannerAdSize Banner = new BannerAdSize(320, 50);
    public static final BannerAdSize Leaderboard = new BannerAdSize(728, 90);
    public static final BannerAdSize MediumRectangle = new BannerAdSize(300, 250);

    private final int width;
    private final int height;

    private BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static BannerAdSize adaptive(int width, int height) {
        return new BannerAdSize(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
