/* Stand-in for the engine maker's SDK: the redemption code result (not the real SDK). */
package com.wedo1;

public interface RedemptionCodeListener {
    boolean OnResult(String context, int count, String msg);
}
