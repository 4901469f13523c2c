package com.privotec.ttplugins.ttpcore.common;

import android.util.Log;

/** A trail of what the plugins did, for reading after a fault. */
public class TTPBreadCrumbs {
    private static final String TAG = "TTPBreadCrumbs";

    public static void writeBreadCrumb(String crumb) {
        Log.i(TAG, crumb);
    }
}
