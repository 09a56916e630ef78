/* Stand-in for Chartboost's CBError (not the real SDK): why an ad failed to load. */
package com.chartboost.sdk.Model;

public class CBError {
    /**
     * Holds one value; the real SDK's enum has many more.
     */
    public enum CBImpressionError {
        INVALID_APP_ID
    }
}
