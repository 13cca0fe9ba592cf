// Stand-in for Firebase Remote Config (firebase-config), in memory. The project's values on the
// console are the template that publishTemplate sets (empty until something publishes one); a
// fetch copies it (at most once per minimum interval), activation makes the fetched values the
// ones read, and a key with no active value reads its default, else "", 0, 0.0 or false.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static final Map<String, String> template = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched = null;
    private long minimumFetchIntervalSeconds = 12 * 3600;
    private long lastFetchMillis = -1;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Stands in for publishing values on the console. */
    public static synchronized void publishTemplate(Map<String, String> values) {
        template.clear();
        template.putAll(values);
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalSeconds = settings.getMinimumFetchIntervalInSeconds();
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** Fetches and activates; the result is true when activation changed the values read. */
    public Task<Boolean> fetchAndActivate() {
        synchronized (FirebaseRemoteConfig.class) {
            long now = System.currentTimeMillis();
            if (lastFetchMillis < 0 || now - lastFetchMillis >= minimumFetchIntervalSeconds * 1000) {
                fetched = new HashMap<>(template);
                lastFetchMillis = now;
            }
            if (fetched == null || fetched.equals(active)) {
                return Tasks.forResult(false);
            }
            active = fetched;
            return Tasks.forResult(true);
        }
    }

    private synchronized String value(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }

    public String getString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        String value = value(key);
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        String value = value(key);
        try {
            return value == null ? 0.0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(String.valueOf(value(key)).trim());
    }
}
