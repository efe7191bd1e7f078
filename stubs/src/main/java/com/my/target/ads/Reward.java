// Stand-in for the myTarget SDK (com.my.target), an outside ad SDK not rebuilt here: the reward a
// rewarded ad grants.
package com.my.target.ads;

public final class Reward {
    public final String type;

    Reward(String type) {
        this.type = type;
    }
}
