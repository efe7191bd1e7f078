// Stand-in for the myTarget SDK (com.my.target), an outside ad SDK not rebuilt here: the custom
// parameters an ad sends with its request.
package com.my.target.common;

import java.util.HashMap;
import java.util.Map;

public final class CustomParams {

    private final Map<String, String> params = new HashMap<>();

    public void setCustomParam(String key, String value) {
        params.put(key, value);
    }

    public String getCustomParam(String key) {
        return params.get(key);
    }
}
