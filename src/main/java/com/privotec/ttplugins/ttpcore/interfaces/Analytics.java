package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

public interface Analytics {
    /** targets: a bit mask of the analytics back ends; timed: ended later by endLogEvent. */
    void logEvent(long targets, String eventName, JSONObject params, boolean timed);

    /** ttpInternal: an event of the plugins themselves rather than of the game. */
    void logEvent(long targets, String eventName, JSONObject params, boolean timed, boolean ttpInternal);

    void endLogEvent(String eventName, JSONObject params);
}
