/*
 * STAND-IN for the product's licence module, which can't be had.
 * It always answers unlicensed: no key, setting or date makes a copy valid.
 */
package com.cyleno.license;

/**
 * The licence of this copy of Cyleno.
 */
public final class License {

    private License() {
    }

    /**
     * Tells whether a valid licence exists at the given time.
     *
     * @param time the time in milliseconds
     * @return always <code>false</code>: this stand-in knows no licence
     */
    public static boolean isValid(long time) {
        return false;
    }
}
