/*
 * Keeps mediation values in a private SharedPreferences file that is opened lazily on first use.
 * Keys are built from a PreferenceKey name plus an optional scope id, so one key can hold separate
 * values per scope. The application id is created once as a random UUID and reused after that.
 */
package io.bidmachine.plus.mediation;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediationPreferences implements StorageMarker {

    @NotNull
    public final String getApplicationId() {
        PreferenceKey key = PreferenceKey.ClientApplicationId;
        // On the first call no value exists, so a UUID is created and saved. apply writes in the
        // background, and the new value is returned at once.
        String value = preferences.getValue().getString(buildKey(key, null), null);
        if (value == null) {
            String value2 = UUID.randomUUID().toString();
            preferences.getValue().edit().putString(buildKey(key, null), value2).apply();
            return value2;
        } else {
            return value;
        }
    }

    public final void saveLastImpressionEcpm(@Nullable String scopeId, double value) {
        // For example, scope "s1" and 1.5 store the string "1.5" under
        // "LastImpressionEcpm_s1_KEY". The number is kept as text, not as a float.
        preferences.getValue().edit().putString(buildKey(PreferenceKey.LastImpressionEcpm, scopeId), Double.valueOf(value).toString()).apply();
    }

    public MediationPreferences(Context context) {
        this.context = context;
        // Lazy delays opening the preferences file until the first access of getValue().
        preferences = LazyKt.lazy(() -> {
            return MediationPreferences.getPreferences(this);
        });
    }

    @NotNull
    public final Lazy<SharedPreferences> preferences;

    public final Context context;

    public static final SharedPreferences getPreferences(MediationPreferences mediationPreferences) {
        // Mode 0 is Context.MODE_PRIVATE.
        return mediationPreferences.context.getSharedPreferences("bidmachine_mediation_preferences", 0);
    }

    @NotNull
    public static String buildKey(@NotNull PreferenceKey key, @Nullable String scopeId) {
        String name;
        // With scope "s1" the key is "LastImpressionEcpm_s1_KEY". With a null scope it falls back
        // to "LastImpressionEcpm_KEY".
        if (scopeId != null && (name = key.name() + '_' + scopeId + '_' + "KEY") != null) {
            return name;
        } else {
            return key.name() + "_KEY";
        }
    }
}
