/*
 * Registers a listener for the TTID and for consent updates.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

public interface TTIDProvider {
    interface Listener {
        void onReceivedTTID(String ttid);

        void onConsentUpdate();
    }

    void registerToTTID(Listener listener);
}
