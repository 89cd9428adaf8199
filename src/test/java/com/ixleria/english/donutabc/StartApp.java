package com.ixleria.english.donutabc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): does the host's part. It asks the package manager for the launcher
 * activity, builds it under the manifest's Application, lets time pass so the main looper and the
 * background tasks run, follows each activity that the app starts, and prints each screen reached
 * (its class and visible texts) with a screenshot under target/screens/. Where a screen waits
 * for the user (the first-run settings), it taps on as a user would: the button that goes on
 * ("..._first_btn", "..._next_step"), or else the one that skips. Each shown activity gets the
 * window focus, as on a device.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land")
public class StartApp extends AppTest {
    private final List<String> screens = new ArrayList<String>();

    @Test
    public void startReachesTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        while (intent != null && screens.size() < 12) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // As on a device, the shown window gets the focus (home brings in its bottom bar then).
            ((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl()))
                    .callWindowFocusChanged(true);
            intent = settle(app);
            show(activity);
            for (String button : new String[]{"first_btn", "next_step", "skip"}) {
                if (intent == null && tap(activity.getWindow().getDecorView(), button)) {
                    intent = settle(app);
                }
            }
        }
        assertEquals("com.ixleria.english.donutabc.ui.home.HomeActivity40L", screens.get(screens.size() - 1));
    }

    /** Lets up to 20 s of app time pass; returns the next activity the app started, if any. */
    private static Intent settle(Application app) throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the shown, clickable view whose id name ends with the given word. */
    private static boolean tap(View view, String idEnd) {
        if (!view.isShown()) return false;
        if (view.isClickable() && view.getId() > 0
                && view.getResources().getResourceEntryName(view.getId()).endsWith(idEnd)) {
            System.out.println("  tap " + view.getResources().getResourceEntryName(view.getId()));
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), idEnd)) return true;
            }
        }
        return false;
    }

    private void show(Activity activity) throws Exception {
        screens.add(activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("Screen " + screens.size() + ": " + activity.getClass().getName() + " " + texts);

        File dir = new File("target/screens");
        dir.mkdirs();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(dir,
                String.format("%02d-%s.png", screens.size(), activity.getClass().getSimpleName())));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
