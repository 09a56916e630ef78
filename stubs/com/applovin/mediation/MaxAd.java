/* Stand-in for AppLovin MAX's MaxAd (not the real SDK): the ad a MaxAdView loaded. */
package com.applovin.mediation;

public class MaxAd {
    /** The stand-in has no demand source behind it, so this names none. */
    public String getDspName() { return null; }
}
