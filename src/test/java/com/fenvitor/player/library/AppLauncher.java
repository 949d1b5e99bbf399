package com.fenvitor.player.library;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host of the app under Robolectric (not a test of the normal run): lets Robolectric create
 * PlayerApplication, starts SplashActivity (with the VIEW data of -Dapp.deeplink when given),
 * follows the activities the app starts, and for each screen prints the texts of its view tree
 * and writes a PNG of it to -Dapp.out (default target/screens); -Dapp.log=true prints the app's log.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.deeplink=URI]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String link = System.getProperty("app.deeplink", "");
        File out = new File(System.getProperty("app.out", "target/screens"));
        Activity activity = start(link.isEmpty() ? null : Uri.parse(link));
        int n = 0;
        while (activity != null) {
            n++;
            String name = n + "-" + activity.getClass().getSimpleName();
            System.out.println("=== screen " + name + (activity.isFinishing() ? " (finished)" : ""));
            System.out.print(texts(activity.getWindow().getDecorView()));
            System.out.println("PNG: " + png(activity, out, name).getAbsolutePath());
            activity = next(activity);
        }
    }

    private static ActivityController<? extends Activity> current;

    /** Starts SplashActivity, optionally with the VIEW data of a deep link, and lets it settle. */
    public static Activity start(Uri data) {
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
        }
        // frames follow the clock that idle() advances, so an endless animation cannot hold the looper
        ShadowChoreographer.setPaused(true);
        // a device always has an ANDROID_ID; Robolectric's settings start without one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // a device grants the manifest's normal permissions at install; Robolectric grants none
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (data != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(data);
        }
        return open(SplashActivity.class, intent);
    }

    /** The activity the app started from the given one (after it settled), built and settled; or null. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        if (from.isFinishing() && current != null && current.get() == from) {
            current.pause().stop().destroy();
        }
        return open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    private static Activity open(Class<? extends Activity> type, Intent intent) {
        current = Robolectric.buildActivity(type, intent).setup();
        opened.add(current);
        settle(current.get());
        return current.get();
    }

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Destroys the activities opened so far that are still there, as leaving the app does. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /**
     * Runs the main looper with short sleeps while the app's background work completes, until the
     * texts and the picture of the screen stay the same for two seconds, the activity starts
     * another, or 30 s pass.
     */
    public static void settle(Activity activity) {
        long end = System.currentTimeMillis() + Long.getLong("app.timeout", 30000);
        long stableSince = System.currentTimeMillis();
        String last = null;
        Bitmap lastFrame = null;
        while (System.currentTimeMillis() < end) {
            idle(200);
            // drawn each round as a device draws its frames: views that scroll or slide
            // (drawers, panels) advance in draw(), and the screen has settled once they stop
            Bitmap frame = draw(activity);
            String now = texts(activity.getWindow().getDecorView());
            if (!now.equals(last) || lastFrame == null || !frame.sameAs(lastFrame)) {
                last = now;
                lastFrame = frame;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 2000
                    || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                return;
            }
        }
    }

    /** Runs the main looper for about the given time, its clock (animations, delays) keeping pace. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    /** The shown views of a tree, indented by depth: type, id and text. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        texts(root, 0, sb);
        return sb.toString();
    }

    private static void texts(View view, int depth, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append('"').append(((TextView) view).getText()).append('"');
        } else if (view.getContentDescription() != null) {
            line.append('[').append(view.getContentDescription()).append(']');
        }
        if (line.length() > 0 || view instanceof ViewGroup) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                try {
                    sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException ignored) {
                    // an id made at run time has no name
                }
            }
            sb.append(' ').append(line).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), depth + 1, sb);
            }
        }
    }

    /** The activity's window drawn into a bitmap of the screen's size. */
    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the activity's window into a bitmap and writes it as dir/name.png. */
    public static File png(Activity activity, File dir, String name) throws Exception {
        Bitmap bitmap = draw(activity);
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }

    /** The first view of that type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
