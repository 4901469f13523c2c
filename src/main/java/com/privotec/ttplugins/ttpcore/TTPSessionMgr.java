package com.privotec.ttplugins.ttpcore;

public class TTPSessionMgr {
    /** APP_START for the first resume of the game's Activity, RESUME for every later one. */
    public enum SessionState {
        APP_START,
        RESUME
    }
}
