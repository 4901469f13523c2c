package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.enums.TTPsourceType;

/** Decides which popup may take the screen, and hears when one does. */
public interface PopupMgr {
    boolean shouldShow(TTPsourceType source);

    void onRequestShow(TTPsourceType source);

    void onShow(TTPsourceType source);

    void onClose(TTPsourceType source);

    void onShowFailed(TTPsourceType source);
}
