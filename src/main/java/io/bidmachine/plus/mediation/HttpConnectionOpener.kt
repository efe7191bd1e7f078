/*
 * Turns a URL string into an unconnected HttpURLConnection; a malformed URL throws, and a non-HTTP
 * scheme fails the cast.
 */
package io.bidmachine.plus.mediation

import java.net.HttpURLConnection
import java.net.URL

internal object HttpConnectionOpener : (String) -> HttpURLConnection {

    override fun invoke(url: String): HttpURLConnection {
        return URL(url).openConnection() as HttpURLConnection
    }
}
