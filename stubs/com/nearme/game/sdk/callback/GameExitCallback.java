// Stand-in for the OPPO game center SDK's exit callback: not the real SDK.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
