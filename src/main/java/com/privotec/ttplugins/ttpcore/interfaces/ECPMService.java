package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.enums.TTPMonetizationType;

public interface ECPMService {
    /** null when there is no value for that type. */
    Double getECPM(TTPMonetizationType type);
}
