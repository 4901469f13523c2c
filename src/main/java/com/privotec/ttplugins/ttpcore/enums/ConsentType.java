package com.privotec.ttplugins.ttpcore.enums;

/**
 * UA: under the age of consent; NE: outside the area that asks for consent; PA: personalised ads
 * accepted. The string form is the name.
 */
public enum ConsentType {
    UNKNOWN,
    UA,
    NE,
    PA;

    /** UNKNOWN for null or a string that names no consent. */
    public static ConsentType fromString(String consent) {
        for (ConsentType type : values()) {
            if (type.name().equals(consent)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
