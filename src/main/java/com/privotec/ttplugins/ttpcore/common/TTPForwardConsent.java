package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.util.Log;

import com.privotec.ttplugins.ttpcore.interfaces.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a plugin's consent on to its ad partners. No partner SDK ships with this program, so what
 * would be forwarded is reported as one analytics event, and nothing more.
 */
public abstract class TTPForwardConsent {
    private final String mPlugin;

    protected TTPForwardConsent(String plugin) {
        mPlugin = plugin;
    }

    public void setConsent(Context context, boolean personalizedAds, boolean underAgeOfConsent, String consentVersion,
                           boolean hasConsent, Analytics analytics, boolean ccpaJurisdiction) {
        if (analytics == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("plugin", mPlugin)
                    .put("personalizedAds", personalizedAds)
                    .put("underAgeOfConsent", underAgeOfConsent)
                    .put("consentVersion", consentVersion)
                    .put("hasConsent", hasConsent)
                    .put("ccpaJurisdiction", ccpaJurisdiction);
        } catch (JSONException e) {
            Log.e("TTPForwardConsent", "failed to create forwardConsent params. exception - " + e);
        }
        analytics.logEvent(4L, "forwardConsent", params, false, true);
    }
}
