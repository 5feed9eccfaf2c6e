package com.david.appap_leezen.type;

/**
 * APP Product Flavor Type
 */
public enum FlavorType {
    /**
     * Constants are lowercase, so name() returns them exactly as spelled here.
     */
    mwd,
    fmsc,
    fivestarlimitpot,
    lafresh,
    bafang
}
