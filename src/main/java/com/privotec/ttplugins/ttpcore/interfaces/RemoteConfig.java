package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

import java.util.Set;

public interface RemoteConfig {
    interface Listener {
        /** The values of the parameters asked for; null when none came. */
        void onRemoteConfigReady(JSONObject parameters);
    }

    boolean isEnabled();

    void addListener(Listener listener, Set<String> parameters);
}
