/* Stand-in for the Vungle SDK's AdConfig (not the real SDK): play options, accepted and ignored. */
package com.vungle.publisher;

public class AdConfig {
    public void setIncentivized(boolean incentivized) { }
    public void setSoundEnabled(boolean soundEnabled) { }
}
