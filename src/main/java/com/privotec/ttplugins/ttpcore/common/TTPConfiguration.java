package com.privotec.ttplugins.ttpcore.common;

import org.json.JSONObject;

/** The game's configuration, one section per plugin. */
public class TTPConfiguration {
    private final JSONObject mConfiguration;

    public TTPConfiguration(JSONObject configuration) {
        mConfiguration = configuration;
    }

    /** The section by name; empty when absent. */
    public JSONObject getConfiguration(String name) {
        JSONObject section = mConfiguration.optJSONObject(name);
        return section != null ? section : new JSONObject();
    }
}
