// Stand-in for the game engine's activity (the engine is not rebuilt): a plain game placeholder with
// a banner container and a no-ads container, making the calls that the running game makes.
package com.ansca.corona;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmedex.AdInstanceImpl;
import com.pelmedex.GameSdk;

/**
 * Shows a fixed text view as the game screen, with a bottom banner container and a top-left no-ads
 * container, and hands create, resume, pause, destroy and key events to the app's ad and game
 * code.
 */
public class CoronaActivity extends Activity {
    public FrameLayout bannerContainer;
    public FrameLayout noAdsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        TextView game = new TextView(this);
        game.setText("游戏画面");
        game.setGravity(Gravity.CENTER);
        game.setTextColor(Color.WHITE);
        game.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
        root.addView(game, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bannerContainer = new FrameLayout(this);
        root.addView(bannerContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        noAdsContainer = new FrameLayout(this);
        root.addView(noAdsContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
        setContentView(root);
        GameSdk.initGameSdk(this);
        AdInstanceImpl.showNoAds(this, noAdsContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdInstanceImpl.activityResume(this, bannerContainer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdInstanceImpl.activityPause(this);
    }

    @Override
    protected void onDestroy() {
        AdInstanceImpl.activityDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return GameSdk.dispatchKeyEvent(event, this) || super.dispatchKeyEvent(event);
    }
}
