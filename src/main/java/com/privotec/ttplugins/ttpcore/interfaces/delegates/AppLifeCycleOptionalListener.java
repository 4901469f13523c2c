package com.privotec.ttplugins.ttpcore.interfaces.delegates;

import com.privotec.ttplugins.ttpcore.TTPSessionMgr;

/** The game's Activity life cycle; a listener overrides only what it needs. */
public interface AppLifeCycleOptionalListener {
    default void onStart() {
    }

    default void onResume(TTPSessionMgr.SessionState sessionState) {
    }

    default void onPaused() {
    }

    /** The game's Activity is destroyed: release what is tied to it. */
    default void onDestroy() {
    }
}
