/*
 * Wraps one SharedPreferences file, opened lazily. It stores a client id created once and the last
 * impression eCPM, under keys built from a PreferenceKey name and an optional suffix.
 */
package io.bidmachine.plus.mediation;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PreferencesStore {

    public final Context context;
    public final Lazy preferences;

    public PreferencesStore(Context context) {
        this.context = context;
        this.preferences = LazyKt.lazy(() -> getPreferences(this));
    }

    public static final SharedPreferences getPreferences(PreferencesStore preferencesStore) {
        // Mode 0 is Context.MODE_PRIVATE.
        return preferencesStore.context.getSharedPreferences("bidmachine_mediation_preferences", 0);
    }

    /**
     * For example, LastImpressionEcpm with suffix banner gives LastImpressionEcpm_banner_KEY, and
     * a null suffix gives LastImpressionEcpm_KEY.
     */
    public static String buildKey(PreferenceKey key, String suffix) {
        if (suffix != null) {
            String keyWithSuffix = key.name() + "_" + suffix + "_KEY";
            if (keyWithSuffix != null) {
                return keyWithSuffix;
            }
        }
        return key.name() + "_KEY";
    }

    public final String getOrCreateClientId() {
        PreferenceKey key = PreferenceKey.ClientApplicationId;
        String suffix = null;
        String string = ((SharedPreferences) this.preferences.getValue()).getString(buildKey(key, null), null);
        if (string != null) {
            return string;
        }
        // The first call creates a random UUID, saves it with apply(), which writes
        // asynchronously, and returns it at once. Later calls read the stored value.
        String uuid = UUID.randomUUID().toString();
        ((SharedPreferences) this.preferences.getValue()).edit().putString(buildKey(key, suffix), uuid).apply();
        return uuid;
    }

    /**
     * Stores the eCPM as its String.valueOf text, so 1.5 becomes "1.5", rather than as a float.
     */
    public final void saveLastImpressionEcpm(double ecpm, String suffix) {
        ((SharedPreferences) this.preferences.getValue()).edit().putString(buildKey(PreferenceKey.LastImpressionEcpm, suffix), String.valueOf(ecpm)).apply();
    }
}
