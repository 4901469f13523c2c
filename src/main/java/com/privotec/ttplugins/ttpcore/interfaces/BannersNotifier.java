/*
 * Asks for banners to be paused or resumed, naming who asks.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

public interface BannersNotifier {
    enum Action {
        PAUSE,
        RESUME
    }

    void requestBannerAction(Action action, String caller);
}
