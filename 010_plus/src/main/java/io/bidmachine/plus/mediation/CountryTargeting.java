/*
 * Answers the "country" ask with the step's preset value if it has one. Otherwise it uses the
 * country code of the last known address, or a null value when neither exists.
 */
package io.bidmachine.plus.mediation;

import android.location.Address;

public final class CountryTargeting implements AskHandler {
    public final LocationSource locationSource;

    public CountryTargeting(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    @Override
    public final String getKey() {
        return "country";
    }

    @Override
    public final Object resolve(AdSession session, AskStep step, AskCallContext context) {
        JsonValue value = step.presetValue;
        if (value == null) {
            // Fall back to the country of the last known address
            Address address = (Address) ((DefaultLocationSource) locationSource).addressState.getValue();
            String countryCode = address != null ? address.getCountryCode() : null;
            value = countryCode != null ? new JsonString(countryCode) : null;
        }
        // With no address or no country code, this still returns an AskResult, wrapping null.
        return new AskResult(value);
    }

}
