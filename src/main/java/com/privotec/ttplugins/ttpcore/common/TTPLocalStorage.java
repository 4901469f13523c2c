package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept from one launch to the next, in the app's SharedPreferences. */
public class TTPLocalStorage {
    private final SharedPreferences mPreferences;

    public TTPLocalStorage(Context context) {
        mPreferences = context.getSharedPreferences("ttp_local_storage", Context.MODE_PRIVATE);
    }

    /** null when nothing was stored. */
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
