package com.privotec.ttplugins.ttpcore.enums;

/** What takes the screen, as the popup manager is told. */
public enum TTPsourceType {
    TTP_OPENADS,
    TTP_LOADING_SCREEN,
    TTP_REWARDED_INTERSTITIAL,
    TTP_REWARDED_INTERSTITIAL_POPUP
}
