package com.privotec.ttplugins.ttpcore.interfaces;

/** The open ads service, as the service map holds it. */
public interface OpenAds {
}
