// Stand-in for the myTarget SDK (com.my.target), an outside ad SDK not rebuilt here: its version.
package com.my.target.common;

public final class MyTargetVersion {
    public static final String VERSION = "5.52.5";

    private MyTargetVersion() {
    }
}
