/*
 * The audience modes PrivacySettings.getAudienceMode can report.
 */
package com.privotec.ttplugins.ttpcore.enums;

public enum AudienceMode {
    CHILDREN,
    MIXED_CHILDREN
}
