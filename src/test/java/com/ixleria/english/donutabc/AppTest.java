package com.ixleria.english.donutabc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a new Application with empty files, but the app's singletons live as long as
 * the process: they are dropped before each test, as at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String[] SINGLETONS = {"AppService", "db.UserDBControl", "db.DonutCoinDBControl",
            "db.ChildCourseDBControl", "db.ChildUnitDBControl", "db.ResultReportDBControl", "db.UnitDBControl101",
            "db.AchievementDBControl", "db.AchievementLCDBControl", "db.MyPicturePookDBControl",
            "download.DownLoadDBControl", "util.SoundUtil", "util.MusicUtil"};

    @Before
    public void freshStart() throws Exception {
        // Native graphics must be loaded from the main thread (its JNI class lookups fail on other
        // threads), before the app decodes bitmaps in the background: the host decodes one first.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        for (String name : SINGLETONS) {
            for (Field field : Class.forName("com.ixleria.english.donutabc." + name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The next activity the app started, which must be the given one. */
    protected static Intent started(Class<?> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    protected static void write(File file, String json) throws Exception {
        FileWriter out = new FileWriter(file);
        out.write(json);
        out.close();
    }
}
