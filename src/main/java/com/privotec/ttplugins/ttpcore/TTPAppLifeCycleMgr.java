/*
 * Turns the Application's activity callbacks into start, resume, pause and destroy calls for the
 * one Activity given at construction. Listeners join through register and hear each event in the
 * order they registered. The first resume is passed on as APP_START and each later one as RESUME.
 * Created, stopped and save-state events are ignored.
 */
package com.privotec.ttplugins.ttpcore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the game's Activity and tells every registered listener when it starts, resumes, pauses
 * and is destroyed. Other activities of the app are not followed.
 */
public class TTPAppLifeCycleMgr implements Application.ActivityLifecycleCallbacks {
    private final Activity mActivity;
    /**
     * Copy-on-write, so a listener may register while an event is being sent out. The loop goes on
     * over the list as it was, so the new listener first hears the next event.
     */
    private final List<AppLifeCycleOptionalListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Per manager, so a new manager for a new Activity reports APP_START again.
     */
    private boolean mResumedBefore;

    public TTPAppLifeCycleMgr(Activity activity) {
        mActivity = activity;
        // From here the Application reports every activity of the app to this manager, until the
        // game's Activity is destroyed.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void register(AppLifeCycleOptionalListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == mActivity) {
            for (AppLifeCycleOptionalListener listener : mListeners) {
                listener.onStart();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != mActivity) {
            return;
        }
        // Resume, pause, resume gives APP_START and then RESUME.
        TTPSessionMgr.SessionState state = mResumedBefore ? TTPSessionMgr.SessionState.RESUME : TTPSessionMgr.SessionState.APP_START;
        mResumedBefore = true;
        for (AppLifeCycleOptionalListener listener : mListeners) {
            listener.onResume(state);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == mActivity) {
            for (AppLifeCycleOptionalListener listener : mListeners) {
                listener.onPaused();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * The last call: the listeners are told, then the manager leaves the Application, which held
     * it and the Activity.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == mActivity) {
            for (AppLifeCycleOptionalListener listener : mListeners) {
                listener.onDestroy();
            }
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
