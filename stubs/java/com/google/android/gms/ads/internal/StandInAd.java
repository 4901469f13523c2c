// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): called members only.
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * What the stand-in's ads share: loading by ad unit id, answered on the main thread, and a
 * full-screen placeholder (a Dialog: one solid colour, the word "Ad", a "Close" button).
 */
public abstract class StandInAd {
    public static final String ADMOB_ADAPTER = AdMobAdapter.class.getName();
    private static final String DOMAIN = "com.google.android.gms.ads";
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static AdRequest sLastRequest;

    private final ResponseInfo mResponseInfo;
    private boolean mShown;

    protected StandInAd(ResponseInfo responseInfo) {
        mResponseInfo = responseInfo;
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** The request of the last load, as the ad network received it. */
    public static AdRequest getLastRequest() {
        return sLastRequest;
    }

    /** An ad unit id of AdMob's form loads an AdMob ad; any other fails as an invalid request. */
    public static void fetch(String adUnitId, AdRequest request, Consumer<ResponseInfo> loaded, Consumer<LoadAdError> failed) {
        sLastRequest = request;
        post(() -> {
            if (adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches()) {
                loaded.accept(new ResponseInfo(ADMOB_ADAPTER));
            } else {
                failed.accept(new LoadAdError(1, "Invalid request: ad unit id '" + adUnitId
                        + "' is not of the form ca-app-pub-<digits>/<digits>", DOMAIN, null, null));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    /** Shows the placeholder once; "Close" gives the reward, if any, then dismisses. */
    protected void showOn(Activity activity, FullScreenContentCallback callback, OnPaidEventListener paid, Runnable reward) {
        if (mShown || activity.isFinishing()) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(mShown ? 1 : 4,
                        mShown ? "The ad has already been shown." : "The activity is finishing.", DOMAIN));
            }
            return;
        }
        mShown = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.rgb(25, 45, 90));
        TextView word = new TextView(activity);
        word.setText("Ad");
        word.setTextColor(Color.WHITE);
        word.setTextSize(48);
        content.addView(word);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(view -> {
            if (reward != null) {
                reward.run();
            }
            dialog.dismiss();
        });
        content.addView(close);
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        if (paid != null) {
            paid.onPaidEvent(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 2500));
        }
    }
}
