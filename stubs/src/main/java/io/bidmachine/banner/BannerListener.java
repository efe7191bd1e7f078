// Stand-in for the outside io.bidmachine SDK: banner callbacks.
package io.bidmachine.banner;

import io.bidmachine.AdListener;

public interface BannerListener extends AdListener {
}
