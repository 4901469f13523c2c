package com.privotec.ttplugins.ttpcore.interfaces;

public interface RewardedInterstitials {
    /** false when nothing is ready to show. force: shows even after a no-ads purchase. */
    boolean show(String location, boolean force);

    boolean isReady(boolean force);

    /** The game's own popup before the ad was shown. */
    void popupShown();

    void popupCancelled();
}
