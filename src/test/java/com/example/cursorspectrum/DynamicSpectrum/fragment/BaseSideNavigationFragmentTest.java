/*
 * Checks that BaseSideNavigationFragment's two buttons report to their host through
 * BaseSideNavigationFragmentInterface: the local button sends 1 and the net button sends 2. A
 * minimal FragmentActivity implements the interface and records each index in order. The test
 * therefore only attaches the fragment, clicks both buttons and compares the recorded list.
 */
package com.example.cursorspectrum.DynamicSpectrum.fragment;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.example.cursorspectrum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseSideNavigationFragmentTest {

    /** A host activity that records what the side navigation reports. */
    public static class HostActivity extends FragmentActivity
            implements BaseSideNavigationFragment.BaseSideNavigationFragmentInterface {
        /**
         * Indexes in the order the fragment reports them.
         */
        final List<Integer> clicks = new ArrayList<>();

        @Override
        public void local_or_net_click(Integer index) {
            clicks.add(index);
        }
    }

    @Test
    public void buttonsReportLocalAsOneAndNetAsTwo() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new BaseSideNavigationFragment()).commitNow();
        host.findViewById(R.id.bt_local_dynamic_spectrum).performClick();
        host.findViewById(R.id.bt_net_dynamic_spectrum).performClick();
        assertEquals(Arrays.asList(1, 2), host.clicks);
    }
}
