package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdValue;
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings;

import java.util.Locale;

public class TTPUtils {
    /**
     * A mediation adapter's class name to its network's short name, for example
     * "com.google.ads.mediation.admob.AdMobAdapter" to "admob". null stays null.
     */
    public static String convertAdMobMedName(String adapterClassName) {
        if (adapterClassName == null) {
            return null;
        }
        String name = adapterClassName.substring(adapterClassName.lastIndexOf('.') + 1);
        name = name.replaceFirst("(Mediation)?Adapter$", "");
        return name.toLowerCase(Locale.ROOT);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void loadAdditionalAdaptersIfNeeded(PrivacySettings privacySettings, TTPAppInfo appInfo, String caller) {
        // No additional mediation adapter list exists in this program: AdMob is the only network,
        // so there is nothing to load.
    }

    /**
     * A service's "major.minor.micro.content.plugin" version to the "major.minor.micro" it reports,
     * for example "2.5.1.0.10" to "2.5.1". A shorter version stays as it is.
     */
    public static String parseServiceVersion(String version) {
        String[] parts = version.split("\\.");
        return parts.length <= 3 ? version : parts[0] + "." + parts[1] + "." + parts[2];
    }

    /** An AdValue precision type to its name. */
    public static String convertPrecisionType(int precisionType) {
        switch (precisionType) {
            case AdValue.PrecisionType.ESTIMATED:
                return "ESTIMATED";
            case AdValue.PrecisionType.PUBLISHER_PROVIDED:
                return "PUBLISHER_PROVIDED";
            case AdValue.PrecisionType.PRECISE:
                return "PRECISE";
            default:
                return "UNKNOWN";
        }
    }
}
