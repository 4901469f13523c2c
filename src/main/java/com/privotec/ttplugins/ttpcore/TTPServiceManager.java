package com.privotec.ttplugins.ttpcore;

import android.app.Activity;
import android.util.Log;

import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration;
import com.privotec.ttplugins.ttpcore.common.TTPLocalStorage;
import com.privotec.ttplugins.ttpcore.interfaces.OpenAds;
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The start. A game creates it in its Activity's onCreate with its configuration and a service map
 * holding the services it has (privacy settings, analytics, billing, remote config, popup manager,
 * banners notifier, eCPM, Unity messenger: each optional). The core's own services are added to
 * that map, then each plugin whose section is in the configuration is created, open ads first,
 * and put in the map, where the game finds it.
 */
public class TTPServiceManager {
    private static final String TAG = "TTPServiceManager";

    public static class ServiceMap {
        private final Map<Class<?>, Object> mServices = new HashMap<>();

        /** null when no such service was added. */
        public Object getService(Class<?> type) {
            return mServices.get(type);
        }

        public void addService(Class<?> type, Object service) {
            mServices.put(type, service);
        }
    }

    public TTPServiceManager(Activity activity, JSONObject configuration, ServiceMap serviceMap) {
        serviceMap.addService(TTPAppInfo.class, new TTPAppInfo(activity));
        serviceMap.addService(TTPAppLifeCycleMgr.class, new TTPAppLifeCycleMgr(activity));
        serviceMap.addService(TTPConfiguration.class, new TTPConfiguration(configuration));
        serviceMap.addService(TTPLocalStorage.class, new TTPLocalStorage(activity));
        startPlugin(serviceMap, configuration, "openads",
                "com.privotec.ttplugins.tt_plugins_openads.TTPOpenAdsImpl", OpenAds.class);
        startPlugin(serviceMap, configuration, "rewardedInterstitials",
                "com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsImpl", RewardedInterstitials.class);
    }

    /** By class name, so that the core needs no plugin to build; a plugin not in the build is skipped. */
    private static void startPlugin(ServiceMap serviceMap, JSONObject configuration, String section, String className, Class<?> type) {
        if (!configuration.has(section)) {
            return;
        }
        try {
            Object plugin = Class.forName(className).getConstructor(ServiceMap.class, JSONObject.class)
                    .newInstance(serviceMap, configuration);
            serviceMap.addService(type, plugin);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, className + " is not in this build: skipped");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not start " + className, e);
        }
    }
}
