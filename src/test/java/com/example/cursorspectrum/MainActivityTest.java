/*
 * Robolectric tests of the home screen, each built after PhoneHost is installed on the
 * application. They check that the clock views fill in and keep refreshing, that the storage
 * folders exist and Back is ignored, that exactly one clock thread lives per screen instance, and
 * that each tile either starts its screen or shows a toast. Settings and the metronome tile depend
 * on what the package manager holds, which installApp sets up; OtherAppActivityTest reuses that
 * helper too.
 */
package com.example.cursorspectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.cursorspectrum.DynamicSpectrum.DynamicSpectrumActivity;
import com.example.cursorspectrum.HaveSpectrum.HaveSpectrumBaseActivity;
import com.example.cursorspectrum.MusicKing.MusicKing;
import com.example.cursorspectrum.userCenter.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh home screen per test, already taken through create, start and resume by setup().
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before the activity is built, so whatever it installs into the application is in
        // place when onCreate runs.
        PhoneHost.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Installs an app in the package manager, with a launcher activity when launchable. */
    static void installApp(String pkg, String label, int flags, boolean launchable) {
        Application app = RuntimeEnvironment.getApplication();
        // The ApplicationInfo carries the label and flags the screens read; callers pass
        // FLAG_SYSTEM to mark an app as a system app.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A package installed without this block has no MAIN/LAUNCHER activity, so a lookup for
        // its launch activity finds nothing.
        if (launchable) {
            // The component is the package plus ".Main", for example com.example.tuner.Main for
            // the tuner package.
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            // The filter must carry both ACTION_MAIN and CATEGORY_LAUNCHER for a launcher query to
            // match the activity.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void clockTicksFoldersExistBackIgnored() throws Exception {
        TextView hourMin = activity.findViewById(R.id.tv_hour_min);
        TextView date = activity.findViewById(R.id.tv_year_month_data);
        TextView week = activity.findViewById(R.id.tv_week);
        // The clock text is filled in asynchronously, so the test idles the main looper until it
        // appears (waitUntil gives up after ten seconds).
        TestHost.waitUntil(() -> hourMin.length() > 0);
        assertTrue(hourMin.getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(date.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
        // Joining the two views gives one "yyyy-MM-dd HH:mm" string that can be parsed back into a
        // time.
        Date shown = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(date.getText() + " " + hourMin.getText());
        // 120000 ms is two minutes of slack, enough for the minute rounding plus one minute
        // boundary crossed during the test.
        assertTrue(Math.abs(shown.getTime() - System.currentTimeMillis()) < 120_000);
        assertEquals(new SimpleDateFormat("EEEE", Locale.getDefault()).format(shown), week.getText().toString());

        // Clearing the text and waiting again shows that the clock keeps rewriting it, not that it
        // was set only once.
        hourMin.setText("");
        TestHost.waitUntil(() -> hourMin.length() > 0);

        // All three subfolders under CursorSpectrum on external storage must exist once the screen
        // has started.
        File first = new File(Environment.getExternalStorageDirectory(), "CursorSpectrum");
        for (String folder : new String[]{"music", "qupu", "video"}) {
            assertTrue(folder, new File(first, folder).isDirectory());
        }

        // A full down and up pair is sent, since Back handling may act on either event; the screen
        // must still not be finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void clockThreadEndsWhenTheScreenIsRecreatedOrDestroyed() throws Exception {
        // Live clock threads that existed before, including the one from setUp's screen, are
        // removed below so only this screen's threads are counted.
        Set<Thread> before = clockThreads();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Set<Thread> first = clockThreads();
        first.removeAll(before);
        assertEquals(1, first.size());
        // Recreating must end the old thread (waited for below) and start exactly one new one.
        screen.recreate();
        TestHost.waitUntil(() -> first.stream().noneMatch(Thread::isAlive));
        Set<Thread> second = clockThreads();
        second.removeAll(before);
        assertEquals(1, second.size());
        // Taking the screen through pause, stop and destroy must end the second thread as well.
        screen.pause().stop().destroy();
        TestHost.waitUntil(() -> second.stream().noneMatch(Thread::isAlive));
    }

    private static Set<Thread> clockThreads() {
        // The key set is copied into a HashSet so that removeIf and later removeAll calls do not
        // touch the map Thread returns.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(t -> !(t instanceof MainActivity.TimeThread) || !t.isAlive());
        return threads;
    }

    @Test
    public void tilesOpenTheirScreensOrToast() {
        // With checkActivities on, starting an activity that the manifest does not declare throws,
        // so each tile's target must really resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        int[] tiles = {R.id.ll_function_dynamic_spectrum, R.id.ll_main_app, R.id.ll_user_center,
                R.id.ll_music_king, R.id.ll_have_spectrum};
        Class<?>[] screens = {DynamicSpectrumActivity.class, OtherAppActivity.class, UserCenterActivity.class,
                MusicKing.class, HaveSpectrumBaseActivity.class};
        // The two arrays are parallel: tiles[i] must start screens[i].
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the one its own
            // click started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        for (int tile : new int[]{R.id.ll_turn_sound_device, R.id.ll_app_help}) {
            // The toast record is cleared so the latest toast can only come from this click.
            ShadowToast.reset();
            activity.findViewById(tile).performClick();
            assertEquals("暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void settingsAndMetronomeOpenTheirAppsOrToastWhenMissing() {
        // With neither app installed, both tiles fall back to their failure toasts and start
        // nothing.
        activity.findViewById(R.id.ll_setting).performClick();
        assertEquals("设置打开失败", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_bate_device).performClick();
        assertEquals("未找到节拍器", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Settings is installed as a launchable system app and the metronome as a launchable user
        // app; after that, both tiles start their package.
        installApp("com.android.settings", "设置", ApplicationInfo.FLAG_SYSTEM, true);
        installApp("com.syido.rhythm", "节拍器", 0, true);
        activity.findViewById(R.id.ll_setting).performClick();
        assertEquals("com.android.settings", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        activity.findViewById(R.id.ll_bate_device).performClick();
        assertEquals("com.syido.rhythm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
