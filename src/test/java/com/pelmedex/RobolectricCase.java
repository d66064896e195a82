/*
 * Base for the tests, giving each one the state of a fresh app process with shared storage. Before
 * each test, the non-final static fields of the app and SDK classes go back to the values first
 * seen, external storage is added, AsyncTask work runs inline and ExitTrap is installed. After
 * each test, ExitTrap is removed. Helpers read the app's preferences, move the looper clock, take
 * started intents and look up view ids.
 */
package com.pelmedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.nearme.game.sdk.GameCenterSDK;
import com.qq.e.comm.managers.GDTAdSdk;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Runs each test as a fresh process of the app on a phone with shared storage. */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricCase {
    /**
     * The value each static field had when freshProcess first met it, kept for the whole JVM.
     */
    private static final Map<Field, Object> FIRST = new HashMap<>();
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        // Static state of the app and the stand-ins goes back to what the first load gave.
        for (Class<?> type : new Class<?>[] {AdInstanceImpl.class, GameSdk.class, TTAdSdk.class, GDTAdSdk.class,
                VivoUnionSDK.class, GameCenterSDK.class})
            for (Field field : type.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // The first call records the values and later calls restore them, so a test
                    // may call freshProcess again to reset in the middle.
                    if (FIRST.containsKey(field))
                        field.set(null, FIRST.get(field));
                    else
                        FIRST.put(field, field.get(null));
                }
        ShadowEnvironment.addExternalDir("sdcard");
        // AsyncTask work runs on the calling thread, so its result is there when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ExitTrap.install();
    }

    @After
    public void endProcess() {
        ExitTrap.remove();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), 0);
    }

    static void idle(long millis) {
        // Runs every task that falls due within millis while moving the clock; idle(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
