/*
 * Runs the app once as a phone would and prints what it shows, rather than asserting anything.
 * System properties pick the channel, the device maker, whether shared storage exists and which
 * preferences are stored. Then the launch activity is opened and each comma-separated step is
 * performed; settle lets work run, and report prints texts, permission requests, toasts, any
 * dialog and a PNG of the screen. Activities the app starts are built and pushed on stack, and
 * finished ones are popped with the one beneath restarted, much like a back stack. An exit by the
 * app ends the steps, after which both preference files and the OBB folder are listed.
 */
package com.pelmedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The start: does the host's part for the app, as a phone would, with Robolectric as Android.
 * Run: mvn -q test -Dtest=Launch [-Dsteps=tap:ID,link:ID:N,touch:X:Y,hold:X:Y,wait:MS,grant,deny,back,dialog:positive|negative]
 * [-Dchannel=N] [-Dmanufacturer=NAME] [-Dprefs=KEY=true|12|12L|text,...] [-Dsdcard=none] [-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activity controllers with the top one at the head; step, report and follow all act on the
     * head.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Counts reports, to number the PNG files.
     */
    private int screen = 0;
    /**
     * How many of the shown toasts have been printed, so each toast is printed once.
     */
    private int toasts = 0;
    /**
     * The last permission request printed, compared by identity so the same request is not printed
     * twice.
     */
    private ShadowActivity.PermissionsRequest asked = null;

    @Test
    public void start() throws Exception {
        String channel = System.getProperty("channel");
        // The channel is put in the meta-data before the launch activity is built.
        if (channel != null)
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putInt("CHANNEL", Integer.parseInt(channel));
        if (System.getProperty("manufacturer") != null)
            ShadowBuild.setManufacturer(System.getProperty("manufacturer"));
        // Shared storage exists unless sdcard=none, so a run can see how the app copes without it.
        if (!"none".equals(System.getProperty("sdcard")))
            ShadowEnvironment.addExternalDir("sdcard");
        SharedPreferences.Editor stored = app.getSharedPreferences(app.getPackageName(), 0).edit();
        for (String pref : System.getProperty("prefs", "").split(",")) {
            // Limit 2 keeps any '=' inside a value; entries without '=' are skipped, including the
            // single empty entry an unset property gives.
            String[] kv = pref.split("=", 2);
            if (kv.length < 2)
                continue;
            // Typed by the value's form: true or false as boolean, 12L as long 12, -3 as int,
            // anything else as string.
            if (kv[1].equals("true") || kv[1].equals("false"))
                stored.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
            else if (kv[1].matches("-?\\d+L"))
                stored.putLong(kv[0], Long.parseLong(kv[1].substring(0, kv[1].length() - 1)));
            else if (kv[1].matches("-?\\d+"))
                stored.putInt(kv[0], Integer.parseInt(kv[1]));
            else
                stored.putString(kv[0], kv[1]);
        }
        // Committed before the launch so the app finds the values on its first read.
        stored.commit();
        // Installed before the first activity so that an exit during launch is caught as well.
        ExitTrap.install();
        try {
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            settle();
            report("launch");
            for (String step : System.getProperty("steps", "").split(",")) {
                if (!step.isEmpty()) {
                    // Split on ':' so that link:ID:1 gives the step name, the view id name and the
                    // span index.
                    step(step.split(":"));
                    settle();
                    report(step);
                }
            }
        } catch (ExitTrap.Exit exit) {
            // Toasts shown just before the exit are still printed.
            printToasts();
            System.out.println("== the app ended its process: " + exit.getMessage());
        } finally {
            ExitTrap.remove();
        }
        // Both files are printed sorted by key, with long values shortened.
        for (String name : new String[] {app.getPackageName(), app.getPackageName() + ".v2.playerprefs"}) {
            System.out.println("== preferences " + name);
            for (Map.Entry<String, ?> entry : new TreeMap<>(app.getSharedPreferences(name, 0).getAll()).entrySet())
                System.out.println("  " + entry.getKey() + " = " + abbreviate(String.valueOf(entry.getValue())));
        }
        File obbDir = app.getObbDir();
        System.out.println("== files in the OBB folder " + obbDir);
        // An absent OBB folder, or one that cannot be listed, prints no files.
        for (File file : obbDir == null || obbDir.listFiles() == null ? new File[0] : obbDir.listFiles())
            System.out.println("  " + file.getName() + " = " + file.length() + " bytes");
    }

    private Activity top() {
        // Needs a non-empty stack, because peek gives null otherwise.
        return stack.peek().get();
    }

    private void step(String[] step) throws Exception {
        Activity activity = top();
        switch (step[0]) {
            case "tap":
                // The view is looked up by its resource id name through id.
                activity.findViewById(id(step[1])).performClick();
                break;
            case "link":
                TextView text = activity.findViewById(id(step[1]));
                Spanned spanned = (Spanned) text.getText();
                // Clicks the span at index N among the text's ClickableSpans, in the order
                // getSpans returns them.
                spanned.getSpans(0, spanned.length(), ClickableSpan.class)[Integer.parseInt(step[2])].onClick(text);
                break;
            case "touch":
            case "hold":
                float x = Float.parseFloat(step[1]), y = Float.parseFloat(step[2]);
                long down = SystemClock.uptimeMillis();
                // Both events share the down time, so the up event belongs to the same gesture.
                activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                if (step[0].equals("hold"))
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
                activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                break;
            case "wait":
                // The clock moves in slices of up to 500 ms with follow after each, so an activity
                // started mid-wait opens on time; wait:1200 runs 500, 500 and 200.
                for (long left = Long.parseLong(step[1]); left > 0; left -= 500) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, left)));
                    follow();
                }
                break;
            case "grant":
            case "deny":
                // Answers the last request with one result for every permission; grant also marks
                // them granted on the app, so later permission checks agree with the answer.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, step[0].equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (step[0].equals("grant"))
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "dialog":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(step[1].equals("positive")
                        ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            default:
                // An unknown step ends the run with this exception, and the finally still removes
                // ExitTrap.
                throw new IllegalArgumentException("unknown step " + String.join(":", step));
        }
    }

    private int id(String name) {
        // Gives 0 for a name not found in the app's resources.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Lets the main looper and the app's background work run, and follows the activities it starts. */
    private void settle() throws Exception {
        // Ten rounds of a 30 ms real sleep and a main-looper idle, about 300 ms in all. The sleep
        // gives background threads time, and the idle runs what they posted without moving the
        // looper clock.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        }
    }

    private void follow() throws Exception {
        Intent intent;
        // Every activity the app started since the last call is opened first.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            open(intent);
        // Then finished activities are popped and destroyed, and the one beneath is restarted and
        // resumed; this repeats while the new top is finishing too.
        while (!stack.isEmpty() && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty())
                stack.peek().restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // Intents for other apps, such as web pages, are only printed.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("== started outside the app: " + intent.toUri(0));
            return;
        }
        System.out.println("== starts " + intent);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The current top is paused before the new activity is set up, as on a device.
        if (!stack.isEmpty())
            stack.peek().pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
        // It is also stopped unless the intent carries FLAG_ACTIVITY_CLEAR_TOP, in which case it
        // is left paused.
        if (!stack.isEmpty() && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0)
            stack.peek().stop();
        stack.push(next);
    }

    private void report(String step) throws Exception {
        System.out.println("== after " + step + ": " + (stack.isEmpty() ? "no activity" : top().getClass().getName()));
        if (stack.isEmpty())
            return;
        StringBuilder texts = new StringBuilder();
        texts(top().getWindow().getDecorView(), texts);
        System.out.print(texts);
        // Printed only when a new request object appears.
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request != null && request != asked) {
            asked = request;
            System.out.println("  asks permissions: " + Arrays.toString(request.requestedPermissions));
        }
        printToasts();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogTexts = new StringBuilder();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.print("  dialog:\n" + dialogTexts);
        }
        View decor = top().getWindow().getDecorView();
        // At least 1 by 1, because a bitmap cannot have a zero size, as when the decor view has
        // not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // ++screen numbers the files in order, so the first report writes target/launch-1-
        // followed by the activity's simple name and .png.
        File file = new File("target/launch-" + (++screen) + "-" + top().getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen: " + file);
    }

    private void printToasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++)
            System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
    }

    private static String abbreviate(String value) {
        // Values over 60 characters keep their first 60 plus the full length, so a 100-character
        // value prints 60 characters and then … (100 chars).
        return value.length() > 60 ? value.substring(0, 60) + "… (" + value.length() + " chars)" : value;
    }

    private static void texts(View view, StringBuilder out) {
        // Views that are not shown are skipped, along with everything under them.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  text: ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }
}
