// Stand-in for the OPPO game center SDK's request callback: not the real SDK.
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String result);

    void onFailure(String message, int code);
}
