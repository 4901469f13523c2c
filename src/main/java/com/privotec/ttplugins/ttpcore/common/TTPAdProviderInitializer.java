package com.privotec.ttplugins.ttpcore.common;

import java.util.ArrayList;
import java.util.List;

/**
 * One per process: the ad provider is initialised once, by the first caller, and every caller
 * goes on once that initialisation has ended.
 */
public class TTPAdProviderInitializer {
    public interface Listener {
        /** Runs for the first caller only. */
        void initCallback();

        /** Runs once for every caller, when onPerformEndCallback has been called. */
        void endCallback();
    }

    private static final TTPAdProviderInitializer sInstance = new TTPAdProviderInitializer();

    private final List<Listener> mWaiting = new ArrayList<>();
    private boolean mPerformed;
    private boolean mFinished;

    public static TTPAdProviderInitializer getInstance() {
        return sInstance;
    }

    public void performOnce(Listener listener) {
        boolean first = false;
        boolean finished;
        synchronized (this) {
            finished = mFinished;
            if (!finished) {
                mWaiting.add(listener);
                first = !mPerformed;
                mPerformed = true;
            }
        }
        if (finished) {
            listener.endCallback();
        } else if (first) {
            listener.initCallback();
        }
    }

    /** Called by whoever initialised, once the ad provider is ready. */
    public void onPerformEndCallback() {
        List<Listener> ending;
        synchronized (this) {
            mFinished = true;
            ending = new ArrayList<>(mWaiting);
            mWaiting.clear();
        }
        for (Listener listener : ending) {
            listener.endCallback();
        }
    }

    public synchronized boolean didFinishPerformOnce() {
        return mFinished;
    }
}
