/*
 * Holds the game's Activity so that services taken from the service map can reach it.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.app.Activity;

public class TTPAppInfo {
    private final Activity mActivity;

    public TTPAppInfo(Activity activity) {
        mActivity = activity;
    }

    /** The game's Activity. */
    public Activity getActivity() {
        return mActivity;
    }
}
