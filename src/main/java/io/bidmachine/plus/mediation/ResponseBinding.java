/*
 * Pairs a MediationAdState response with a RequestInfoBuilder of extras, both set once in the
 * constructor and exposed as final fields.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.internal.mediation.MediationAdState;

public final class ResponseBinding {

    public final MediationAdState response;
    public final RequestInfoBuilder extras;

    public ResponseBinding(
            final MediationAdState response,
            final RequestInfoBuilder extras) {

        this.response = response;
        this.extras = extras;

    }

}
