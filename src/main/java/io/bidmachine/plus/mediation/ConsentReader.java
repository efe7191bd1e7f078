/*
 * Reads IAB consent values from the app's default SharedPreferences and returns them as an Iab.
 * The IABConsent_SubjectToGDPR string and the IABTCF_gdprApplies integer are each wrapped in a
 * one-key JSON string, and the US privacy string is passed through unchanged. Any exception while
 * reading sets all three to null, so a partly filled result is never returned.
 */
package io.bidmachine.plus.mediation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public final class ConsentReader {

    @NotNull
    public final Iab readConsent() {
        String tcfV1;
        String tcfV2;
        String uspString;

        try {
            // Preferences are read again on every call, so each result reflects the latest stored
            // values.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String isSubjectToGdpr = prefs == null ? null : prefs.getString("IABConsent_SubjectToGDPR", null);
            if (isSubjectToGdpr == null) {
                tcfV1 = null;
            } else {
                JsonHolder json = new JsonHolder();
                setSubjectToGdpr(isSubjectToGdpr, json);
                // For example, a stored "1" gives tcfV1 = {"IABConsent_SubjectToGDPR":"1"}.
                tcfV1 = json.json.toString();
            }
            // getInt throws ClassCastException if the key holds a type other than int, and the
            // catch below then clears every field.
            Integer gdprApplies = prefs == null ? null : prefs.getInt("IABTCF_gdprApplies", -1);
            // -1 marks a missing value
            Integer gdprAppliesValue = gdprApplies != null && gdprApplies == -1 ? null : gdprApplies;
            if (gdprAppliesValue == null) {
                tcfV2 = null;
            } else {
                JsonHolder json = new JsonHolder();
                setGdprApplies(gdprAppliesValue, json);
                // For example, a stored 1 gives tcfV2 = {"IABTCF_gdprApplies":1}.
                tcfV2 = json.json.toString();
            }
            uspString = prefs == null ? null : prefs.getString("IABUSPrivacy_String", null);
        } catch (Exception e) {
            tcfV1 = null;
            tcfV2 = null;
            uspString = null;
        }
        return new Iab(tcfV1, tcfV2, uspString);
    }

    public ConsentReader(Context context) {
        this.context = context;
    }

    /**
     * Puts the string under its key, or removes the key when given null. readConsent passes only
     * non-null values here.
     */
    public static final Unit setSubjectToGdpr(String isSubjectToGdpr, JsonHolder json) throws JSONException {
        String k = "IABConsent_SubjectToGDPR";
        if (isSubjectToGdpr == null) {
            if (json.json.has(k)) {
                json.json.remove(k);
            }
        } else {
            json.json.put(k, isSubjectToGdpr);
        }
        return Unit.INSTANCE;
    }

    /**
     * Boxes the int and puts it under the key, replacing any earlier value in the holder.
     */
    public static final Unit setGdprApplies(int gdprAppliesValue, JsonHolder json) throws JSONException {
        Integer v = gdprAppliesValue;
        String k = "IABTCF_gdprApplies";
        json.json.put(k, v);
        return Unit.INSTANCE;
    }

    public final Context context;
}
