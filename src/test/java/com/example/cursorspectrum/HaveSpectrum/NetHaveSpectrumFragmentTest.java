/*
 * Tests the online tab, index 2, against the StandInServer class rule, which answers searches and
 * serves score downloads. Because that server refuses activation, each test sets the fragment's
 * static activate_status by reflection first, and the tests that stop the server put both the
 * server and the refused status back in a finally block. Search results come from a worker and
 * reach the list only through the main looper, so the assertions wait with TestHost.waitUntil.
 * Downloads land in the qupu folder, where the local tab lists them after a refresh. Stopping the
 * server partway through a test exercises a failed download and the network-timeout message.
 */
package com.example.cursorspectrum.HaveSpectrum;

import static android.os.Looper.getMainLooper;
import static com.example.cursorspectrum.HaveSpectrum.ScoreScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.cursorspectrum.DataBean.QuPu;
import com.example.cursorspectrum.HaveSpectrum.fragment.LocalHaveSpectrumFragment;
import com.example.cursorspectrum.HaveSpectrum.fragment.NetHaveSpectrumFragment;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.TestHost;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import host.StandInServer;

/** The 在线 tab, its activation check, and behind it the server's scores and their download. */
@RunWith(RobolectricTestRunner.class)
public class NetHaveSpectrumFragmentTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    /** The test's own step past the licence check, which the stand-in always refuses. */
    private static void activated(int status) throws Exception {
        // The field is static, so null is the receiver and the value applies to every instance of
        // the fragment.
        Field field = NetHaveSpectrumFragment.class.getDeclaredField("activate_status");
        field.setAccessible(true);
        field.setInt(null, status);
    }

    private static void search(View page, String key) {
        ((EditText) page.findViewById(R.id.qupu_name_input)).setText(key);
        page.findViewById(R.id.tv_search).performClick();
    }

    private static ListView list(View page) {
        return page.findViewById(R.id.lv_net_qupu_list);
    }

    @Test
    public void searchAsksTheActivationCheckWhichRefuses() throws Exception {
        // With status -1 the search goes to the activation check, so a refusal toast appears and
        // no results load.
        activated(-1);
        View page = page(openScores(startApp()), 2, NetHaveSpectrumFragment.class);

        search(page, "茉莉");

        // The refusal reaches the UI only after the server replies, so the test polls for the
        // toast.
        TestHost.waitUntil(() -> "该手机未激活，无法使用该功能".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(page).getAdapter().getCount());
    }

    @Test
    public void behindTheCheckResultsComeFromTheServerAndDownloadIntoTheQupuFolder() throws Exception {
        activated(1);
        HaveSpectrumBaseActivity scores = openScores(startApp());
        View page = page(scores, 2, NetHaveSpectrumFragment.class);
        ((EditText) page.findViewById(R.id.qupu_name_input)).setText("小");
        ((EditText) page.findViewById(R.id.qupu_name_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = list(page);
        // the worker's results reach the list only on the UI thread, with its reply
        for (int i = 0; i < 200 && shadowOf(getMainLooper()).isIdle(); i++) Thread.sleep(50);
        // The loop above waited, at most 200 × 50 ms = 10 s, until the main looper had work
        // queued. At that moment the list is still empty, which shows the results are applied only
        // on the UI thread.
        assertEquals(0, list.getAdapter().getCount());
        // Two results come back for 小, and the loading block is hidden once they arrive.
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 2);
        QuPu first = (QuPu) list.getAdapter().getItem(0);
        assertEquals("小河淌水.png", first.getQupuName());
        assertEquals("王芳", first.getSinger());
        assertEquals(View.GONE, page.findViewById(R.id.main_loading_block).getVisibility());

        // Tapping the row's progress text starts the download of that score.
        row(list, R.id.tv_song_name, "小河淌水.png").findViewById(R.id.tv_download_progress).performClick();

        // The download updates the QuPu item itself, so success_flag 1 and progress 100 are read
        // from the object, not the view.
        TestHost.waitUntil(() -> first.getSuccess_flag() == 1);
        assertEquals(100, first.getProgress());
        File file = new File(folder("qupu"), "小河淌水.png");
        // Only the PNG signature's first four bytes are compared, which shows the saved file holds
        // the image data the server sent.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(file.toPath()), 4));

        // the local tab shows it after a pull to refresh
        View local = page(scores, 1, LocalHaveSpectrumFragment.class);
        // The local page was built when the screen opened, before the download, so its list
        // includes the new file only after the refresh listener runs.
        pull(local.findViewById(R.id.swipe_Refresh_local_qupu));
        ListView localList = local.findViewById(R.id.lv_local_qupu_list);
        // There is exactly one row, since the qupu folder held nothing else in this test.
        assertEquals(1, localList.getAdapter().getCount());
        assertEquals("小河淌水.png", ((QuPu) localList.getAdapter().getItem(0)).getQupuName());
    }

    @Test
    public void eachDownloadMarksItsOwnRowAndAFailedOneEndsAsFailed() throws Exception {
        activated(1);
        View page = page(openScores(startApp()), 2, NetHaveSpectrumFragment.class);
        search(page, "小");
        ListView list = list(page);
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 2);
        // Both rows are looked up before either tap, while the list still shows them, so each tap
        // reaches its own row.
        View first = row(list, R.id.tv_song_name, "小河淌水.png"), second = row(list, R.id.tv_song_name, "小星星.png");
        first.findViewById(R.id.tv_download_progress).performClick();
        second.findViewById(R.id.tv_download_progress).performClick();
        QuPu a = (QuPu) list.getAdapter().getItem(0), b = (QuPu) list.getAdapter().getItem(1);
        // Each download marks only its own item, so both items must reach success_flag 1.
        TestHost.waitUntil(() -> a.getSuccess_flag() == 1 && b.getSuccess_flag() == 1);

        search(page, "送别");
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 1);
        QuPu c = (QuPu) list.getAdapter().getItem(0);
        // Stopping the server after the results have arrived makes only the download fail.
        server.stop();
        try {
            row(list, R.id.tv_song_name, "送别.png").findViewById(R.id.tv_download_progress).performClick();
            // A failed download ends with deal_wait at -1 and progress left at 0.
            TestHost.waitUntil(() -> c.getDeal_wait() == -1);
            assertEquals(0, c.getProgress());
        } finally {
            // These run even if an assertion fails, so later tests start with the server running
            // and activation refused.
            server.start();
            activated(-1);
        }
    }

    @Test
    public void emptyInputToastsAndADeadServerShowsTheNetworkMessage() throws Exception {
        activated(1);
        HaveSpectrumBaseActivity scores = openScores(startApp());
        View page = page(scores, 2, NetHaveSpectrumFragment.class);
        // A lone space counts as empty input, and its toast is there at once without waiting.
        search(page, " ");
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());

        server.stop();
        try {
            search(page, "送别");
            TextView status = page.findViewById(R.id.tv_data_status);
            // With the server down the request fails, and the page shows the timeout message in
            // its no-data view with the loading block hidden.
            TestHost.waitUntil(() -> "网络请求超时,请检查网络".contentEquals(status.getText()));
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_data).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.main_loading_block).getVisibility());

            // the search the activation reply starts, as the code calls it once granted
            status.setText("");
            // search_qupu is private, so it is reached by reflection. Clearing the status text
            // beforehand makes the wait below prove that this call set the message again.
            Method searchQupu = NetHaveSpectrumFragment.class.getDeclaredMethod("search_qupu", String.class);
            searchQupu.setAccessible(true);
            // The page helper returns only a view, so the fragment object is found by type among
            // the activity's fragments.
            Fragment net = scores.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof NetHaveSpectrumFragment).findFirst().get();
            searchQupu.invoke(net, "送别");
            TestHost.waitUntil(() -> "网络请求超时,请检查网络".contentEquals(status.getText()));
            assertEquals(View.GONE, page.findViewById(R.id.main_loading_block).getVisibility());
        } finally {
            server.start();
            activated(-1);
        }
    }
}
