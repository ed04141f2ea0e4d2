package com.synedor.sharethis;

/** Shared default values. */
public class Defaults {
    /** How many times to poll for a DHCP gateway before giving up. */
    public static int defaultCount = 5;
}
