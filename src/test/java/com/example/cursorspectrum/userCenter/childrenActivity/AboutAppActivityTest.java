/*
 * Robolectric tests that open the about screen as a user would: they click the user center's row
 * and build the activity from the intent it recorded. They read its version and device-id lines.
 * The device id shown is PhoneHost.DEVICE_ID. Clearing the id on the shadow TelephonyManager
 * switches the second line to a fallback message.
 */
package com.example.cursorspectrum.userCenter.childrenActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.example.cursorspectrum.R;
import com.example.cursorspectrum.userCenter.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneHost.install(app);
    }

    /** Opens the about screen from the user center's row and returns its two lines. */
    private String[] openAbout() {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(R.id.rl_about_app).performClick();
        // Robolectric only records the started intent and does not launch it, so the about
        // activity is built from that intent by hand.
        Intent intent = shadowOf(center).getNextStartedActivity();
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, intent).setup().get();
        return new String[]{((TextView) about.findViewById(R.id.tv_app_version)).getText().toString(),
                ((TextView) about.findViewById(R.id.tv_app_miei)).getText().toString()};
    }

    @Test
    public void showsVersionNameAndDeviceId() {
        String[] lines = openAbout();
        assertEquals("Version 1.0", lines[0]);
        assertEquals("注：MIEI为" + PhoneHost.DEVICE_ID, lines[1]);
    }

    @Test
    public void unreadableDeviceIdAsksForTheAdministrator() {
        // Set before openAbout so that the newly built screen reads a null id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        assertEquals("注：MIEI未获取成功，请联系管理员", openAbout()[1]);
    }
}
