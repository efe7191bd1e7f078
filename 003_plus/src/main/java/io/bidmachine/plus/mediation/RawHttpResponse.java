/*
 * Holds a request's info with the response URL, raw body bytes and header map, storing each
 * reference exactly as passed in.
 */
package io.bidmachine.plus.mediation;

import java.util.Map;

public final class RawHttpResponse {
    public final RequestInfo request;
    public final String url;
    public final byte[] body;
    public final Map headers;

    public RawHttpResponse(RequestInfo requestInfo, String str, byte[] bArr, Map map) {
        this.request = requestInfo;
        this.url = str;
        this.body = bArr;
        this.headers = map;
    }
}
