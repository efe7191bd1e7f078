// Stand-in for the outside io.bidmachine SDK: custom key-value params sent with a request.
package io.bidmachine;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomParams {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public CustomParams addParams(Map<String, ?> values) {
        if (values != null) {
            params.putAll(values);
        }
        return this;
    }

    public Map<String, Object> getParams() {
        return Collections.unmodifiableMap(params);
    }
}
