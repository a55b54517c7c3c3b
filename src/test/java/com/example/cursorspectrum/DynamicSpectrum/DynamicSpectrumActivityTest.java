/*
 * Robolectric tests of DynamicSpectrumActivity when its network tab is refused. After a tap, the
 * expected toast must appear, no NetDynamicSpectrumFragment may be added, and the local fragment's
 * view must stay visible. One test expects the refusal toast on two taps in a row. The other stops
 * the class-wide server for one tap, expects the network toast, and restarts the server in
 * finally. setUp installs PhoneHost on the application before each activity is built.
 */
package com.example.cursorspectrum.DynamicSpectrum;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.cursorspectrum.DynamicSpectrum.fragment.LocalDynamicSpectrumFragment;
import com.example.cursorspectrum.DynamicSpectrum.fragment.NetDynamicSpectrumFragment;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.TestHost;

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
public class DynamicSpectrumActivityTest {

    /**
     * A class rule, so one server serves every test here. A test that stops it must start it
     * again.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();
    private DynamicSpectrumActivity activity;

    @Before
    public void setUp() {
        PhoneHost.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(DynamicSpectrumActivity.class).setup().get();
    }

    /** Taps the network tab and waits for the answer's toast; the local tab stays. */
    private void tapNetworkTab(String toast) throws InterruptedException {
        activity.findViewById(R.id.ll_net_dynamic_spectrum).performClick();
        // The toast is waited for rather than read at once, because the answer arrives after the
        // click returns.
        TestHost.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof NetDynamicSpectrumFragment));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof LocalDynamicSpectrumFragment && f.getView().getVisibility() == View.VISIBLE));
    }

    @Test
    public void networkTabAsksTheActivationCheckWhichRefuses() throws Exception {
        tapNetworkTab("该手机未激活，无法使用该功能");
        // a refusal is not kept: the next tap asks again
        ShadowToast.reset();
        tapNetworkTab("该手机未激活，无法使用该功能");
    }

    @Test
    public void deadServerToastsTheNetworkMessage() throws Exception {
        server.stop();
        try {
            tapNetworkTab("网络请求超时,请检查网络");
        } finally {
            server.start();
        }
    }
}
