// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): called members only.
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;
    /**
     * The SDK's AdError exposes this through getDomain; here only toString reads it.
     */
    private final String mDomain;
    private final AdError mCause;

    public AdError(int code, String message, String domain) {
        this(code, message, domain, null);
    }

    public AdError(int code, String message, String domain, AdError cause) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
        mCause = cause;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public AdError getCause() {
        return mCause;
    }

    @Override
    public String toString() {
        return "AdError{code=" + mCode + ", message=" + mMessage + ", domain=" + mDomain + ", cause=" + mCause + "}";
    }
}
