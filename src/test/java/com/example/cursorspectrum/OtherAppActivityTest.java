/*
 * Installs three packages into the package manager before opening OtherAppActivity: a launchable
 * user app, a user app with no launcher activity, and a launchable system app. The grid must list
 * both user apps with icons and leave out the system app. Tapping the launchable app starts its
 * package, while tapping the other shows a not-found toast and starts nothing.
 */
package com.example.cursorspectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class OtherAppActivityTest {

    @Test
    public void gridListsInstalledAppsAndLaunchesThem() {
        // The packages are added before the screen is built, so the list it loads already includes
        // them.
        PhoneHost.install(RuntimeEnvironment.getApplication());
        MainActivityTest.installApp("com.example.tuner", "调音器", 0, true);
        MainActivityTest.installApp("com.example.notes", "便签", 0, false);
        MainActivityTest.installApp("com.example.system", "系统服务", ApplicationInfo.FLAG_SYSTEM, true);
        OtherAppActivity activity = Robolectric.buildActivity(OtherAppActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_other_app);
        // Maps each shown label to its row; only rows the grid has laid out as children are found.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.tv_app_name)).getText().toString(), row);
        }
        // The message prints the labels actually shown if either user app is missing.
        assertTrue(rows.keySet().toString(), rows.containsKey("调音器") && rows.containsKey("便签"));
        assertFalse(rows.containsKey("系统服务"));
        assertNotNull(((ImageView) rows.get("调音器").findViewById(R.id.iv_app_icon)).getDrawable());

        rows.get("调音器").performClick();
        assertEquals("com.example.tuner", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // This app has no launch activity, so the tap must toast and start nothing.
        rows.get("便签").performClick();
        assertEquals("未找到相关应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
