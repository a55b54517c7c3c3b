/*
 * Robolectric tests of the feedback screen, reached from the user center row and posting to a
 * StandInServer class rule. The submit helper types text, clicks submit and polls for the expected
 * toast. Blank input is refused, and sent text clears the box. A stopped server, or a post the
 * server refuses because there is no device id, gives the failure toast.
 */
package com.example.cursorspectrum.userCenter.childrenActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.example.cursorspectrum.R;
import com.example.cursorspectrum.TestHost;
import com.example.cursorspectrum.userCenter.UserCenterActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.PhoneHost;
import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetSuggestActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();
    private NetSuggestActivity activity;
    private EditText box;

    @Before
    public void setUp() {
        PhoneHost.install(RuntimeEnvironment.getApplication());
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(R.id.rl_net_suggest).performClick();
        activity = Robolectric.buildActivity(NetSuggestActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        box = activity.findViewById(R.id.et_suggest);
    }

    private void submit(String text, String toast) throws InterruptedException {
        // Clearing old toasts keeps an identical toast from an earlier submit from satisfying this
        // wait.
        ShadowToast.reset();
        box.setText(text);
        activity.findViewById(R.id.tv_submit).performClick();
        TestHost.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyTextIsRefusedAndSentTextClearsTheBox() throws Exception {
        submit("  ", "输入为空");
        submit("希望增加节拍器 & 调音", "反馈提交成功");
        assertEquals("", box.getText().toString());
    }

    @Test
    public void serverDownOrRefusingReportsFailure() throws Exception {
        // The server is shared by the class, so it is restarted in finally even if the wait fails.
        server.stop();
        try {
            submit("曲谱加载慢", "反馈提交失败");
        } finally {
            server.start();
        }
        // No readable device id: the server refuses the post (400), and the user is told so.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        submit("曲谱加载慢", "反馈提交失败");
        // The box is also expected to be empty after the refused post.
        assertEquals("", box.getText().toString());
    }
}
