package TorsaTix.container.impl;

import android.content.Context;
import android.content.SharedPreferences;

import TorsaTix.skeleton.Storage;
import TorsaTix.utility.Log;

/**
 * Storage kept in the shared preferences named after its owner, so that each function finds its
 * own data again after a restart. A fetched object is built from the saved string through the
 * class's String constructor (JSONArray, JSONObject, String).
 */
public class SimStorage implements Storage {

    private static final String TAG = "SimStorage";
    private static final String KEY = "default";

    private final String name;

    public SimStorage(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return NeoContext.i.getContext().getSharedPreferences(name + ".storage", Context.MODE_PRIVATE);
    }

    @Override
    public <T> T defaultFetchObject(Class<T> clazz) {
        String saved = prefs().getString(KEY, null);
        if (saved == null) {
            return null;
        }
        try {
            return clazz.getConstructor(String.class).newInstance(saved);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void defaultSave(String data) {
        prefs().edit().putString(KEY, data).commit();
    }

    @Override
    public void defaultDelete() {
        prefs().edit().remove(KEY).commit();
    }
}
