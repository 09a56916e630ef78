/* Stand-in for the engine maker's SDK: the user agreement answer (not the real SDK). */
package com.wedo1;

public interface Wedo1AgreementListener {
    void OnResult(boolean accepted);
}
