/*
 * Robolectric tests of the user center's version check and activation dialog. A StandInServer
 * class rule answers them over the network. The installed versionCode and versionName are changed
 * through the shadow package manager to steer the check. With the defaults, the update dialog's
 * button leaves an APK in the public Downloads folder whose version.txt reads 1.1. With
 * versionCode 2, or with an empty versionName, the no-update and failure dialogs queue no
 * download.
 */
package com.example.cursorspectrum.userCenter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.example.cursorspectrum.R;
import com.example.cursorspectrum.TestHost;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

import host.PhoneHost;
import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();
    private Application app;
    private UserCenterActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneHost.install(app);
        activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    /** Taps the version check row and waits for the dialog with the given title. */
    private AlertDialog checkVersion(String title) throws InterruptedException {
        activity.findViewById(R.id.rl_check_app).performClick();
        // Polls because the check answers asynchronously. It also matches the title because an
        // earlier dialog from the same test stays the latest one until the new dialog appears.
        TestHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionOnServerDownloadsTheApk() throws Exception {
        AlertDialog dialog = checkVersion("有更新");
        assertEquals("请更新为最新版本", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the click posted before the file is opened.
        shadowOf(getMainLooper()).idle();
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MVCursor.apk");
        // The APK is read as a zip, and its version.txt entry identifies the downloaded build.
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("1.1", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void sameVersionOrBadVersionShowsNoUpdateOrFailure() throws Exception {
        // Raising the installed versionCode to 2 makes the check report no update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        checkVersion("无更新").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // ShadowDownloadManager counts enqueued requests, so zero means the button started no
        // download.
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // An empty installed versionName turns the next check into the failure dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "";
        AlertDialog failed = checkVersion("检测失败");
        assertEquals("当前检测更新失败，请重新检测版本", shadowOf(failed).getMessage().toString());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void activationCodeIsRefusedByTheLicenceCheck() throws Exception {
        activity.findViewById(R.id.rl_activition).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("输入激活码", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        EditText code = dialog.findViewById(R.id.contentTxt);
        assertEquals("请输入激活码", code.getHint().toString());
        code.setText(" ABC-123 ");
        dialog.findViewById(R.id.submit).performClick();
        // Submitting dismisses the dialog at once. The refusal arrives later as a toast, so the
        // test waits for it.
        assertFalse(dialog.isShowing());
        TestHost.waitUntil(() -> "该邀请码为无效码".equals(ShadowToast.getTextOfLatestToast()));
    }
}
