package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.enums.AudienceMode;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;

/** Consent updates reach the plugins through the TTIDProvider side. */
public interface PrivacySettings extends TTIDProvider {
    interface ConsentFormListener {
        void onConsentFormWillBeShown();
    }

    ConsentType getConsent();

    /** The consent as stored; ConsentType.fromString reads it back. */
    String getConsentStr();

    AudienceMode getAudienceMode();

    String getVersion();

    boolean isCcpaJurisdiction();

    boolean isCcpaDoNotSellMode();

    void addConsentFormListener(ConsentFormListener listener);
}
