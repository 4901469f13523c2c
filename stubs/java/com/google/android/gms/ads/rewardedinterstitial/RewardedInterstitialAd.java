// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): called members only.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.StandInAd;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Loading ignores the context and turns only on the ad unit id's form.
 */
public class RewardedInterstitialAd extends StandInAd {
    private FullScreenContentCallback mFullScreenContentCallback;
    private OnPaidEventListener mOnPaidEventListener;

    private RewardedInterstitialAd(ResponseInfo responseInfo) {
        super(responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedInterstitialAdLoadCallback loadCallback) {
        fetch(adUnitId, adRequest, info -> loadCallback.onAdLoaded(new RewardedInterstitialAd(info)),
                loadCallback::onAdFailedToLoad);
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return mFullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        mFullScreenContentCallback = fullScreenContentCallback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return mOnPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        mOnPaidEventListener = onPaidEventListener;
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        // The reward is fixed, of type "reward" and amount 1, and is given on "Close"; the SDK
        // gives the ad unit's configured reward.
        RewardItem reward = new RewardItem() {
            @Override public String getType() { return "reward"; }
            @Override public int getAmount() { return 1; }
        };
        showOn(activity, mFullScreenContentCallback, mOnPaidEventListener,
                () -> onUserEarnedRewardListener.onUserEarnedReward(reward));
    }
}
