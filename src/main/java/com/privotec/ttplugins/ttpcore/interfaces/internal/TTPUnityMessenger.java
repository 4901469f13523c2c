package com.privotec.ttplugins.ttpcore.interfaces.internal;

/** Carries a plugin's call to the Unity game: the method to call there and its text argument. */
public interface TTPUnityMessenger {
    void unitySendMessage(String method, String message);
}
