// Stand-in for the outside io.bidmachine SDK: interstitial callbacks.
package io.bidmachine.interstitial;

import io.bidmachine.FullScreenAdListener;

public interface InterstitialListener extends FullScreenAdListener {
}
