package TorsaTix.skeleton;

import android.content.Context;
import android.content.SharedPreferences;

/** A function's persisted settings, kept apart from other functions' by its name. */
public class SafeConfigs {

    private final SharedPreferences prefs;

    public SafeConfigs(Context context, String name) {
        prefs = context.getSharedPreferences(name + ".configs", Context.MODE_PRIVATE);
    }

    public boolean getBool(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void set(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}
