// Stand-in for the vivo union SDK's real-name fill-in callback: not the real SDK.
package com.vivo.unionsdk.open;

public interface FillRealNameCallback {
    void onRealNameStatus(int status);
}
