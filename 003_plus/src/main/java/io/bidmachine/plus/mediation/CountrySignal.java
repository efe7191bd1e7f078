/*
 * Targeting key "country" that resolves a field match to an exact value. The match's own value
 * wins; otherwise the country code of the currently observed Address is used, or null when none is
 * known.
 */
package io.bidmachine.plus.mediation;

import android.location.Address;

public final class CountrySignal implements TargetingKey {
    public final AddressSource addressSource;

    public CountrySignal(AddressSource addressSource) {
        this.addressSource = addressSource;
    }

    @Override
    public final String getKey() {
        return "country";
    }

    @Override
    public final Object resolve(AdRequest adRequest, FieldMatch fieldMatch, SuspendCallContinuation suspendCallContinuation) {
        BidValue bidValue = fieldMatch.value;
        if (bidValue == null) {
            // addressSource must be an ObservableAddress. Its flow may currently hold null, and
            // then the spec is built with a null value.
            Address address = (Address) ((ObservableAddress) this.addressSource).flow.getValue();
            String countryCode = address != null ? address.getCountryCode() : null;
            if (countryCode == null) {
                countryCode = null;
            }
            bidValue = countryCode != null ? new StringValue(countryCode) : null;
        }
        return new ExactSpec(bidValue);
    }
}
