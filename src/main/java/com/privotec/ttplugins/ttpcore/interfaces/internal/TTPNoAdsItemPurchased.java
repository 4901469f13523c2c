/*
 * The listener Billing takes, told the no-ads item's purchase state.
 */
package com.privotec.ttplugins.ttpcore.interfaces.internal;

public interface TTPNoAdsItemPurchased {
    void noAdsPurchased(boolean value);
}
