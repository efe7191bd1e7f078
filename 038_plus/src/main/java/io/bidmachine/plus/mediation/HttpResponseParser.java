/*
 * Turns an HTTP response into a Kotlin Result value held as Object. A status from 200 to 299
 * succeeds with the body decoded as text, or with an empty string when there is no body. Any other
 * status fails with a MediationException2 whose code depends on the status range and whose message
 * comes from a problem-details JSON body when one parses.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public abstract class HttpResponseParser {

    @NonNull
    public static Object parseResponse(@NonNull HttpResponse response) {
        int statusCode = response.statusCode;
        if (200 <= statusCode && statusCode < 300) {
            String str = response.body != null ? StringsKt.decodeToString(response.body) : null;
            return Result.constructor_impl(str != null ? str : "");
        } else {
            // Ranges are checked from the top: 503 gives 109, 404 gives 110, and any other status
            // outside 200–299, such as 304, gives 108.
            int errorCode = response.statusCode >= 500 ? 109
                    : (response.statusCode >= 400 ? 110 : 108);
            String problemText = null;
            if (response.body != null) {
                Object problem;
                try {
                    problem = Result.constructor_impl(
                            ProblemDetailsParser.parse(new JSONObject(new String(response.body, Charsets.UTF_8))));
                } catch (Throwable th) {
                    problem = Result.constructor_impl(ResultKt.createFailure(th));
                }
                // A body that is not JSON, or that ProblemDetailsParser rejects, only leaves the
                // message null and never stops the failure from being returned.
                if (Result.isFailure_impl(problem)) {
                    problem = null;
                }
                ProblemDetails problemDetails = (ProblemDetails) problem;

                if (problemDetails != null) {
                    // The detail text is preferred, and the title is used only when detail is
                    // null.
                    problemText = problemDetails.detail;
                    if (problemText == null) {
                        problemText = problemDetails.title;
                    }
                }
            }
            return Result.constructor_impl(
                    ResultKt.createFailure(new MediationException2(errorCode, problemText, null, 4))
            );
        }
    }

}
