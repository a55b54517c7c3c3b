/*
 * Robolectric tests of the network tab with the activation check treated as passed. setUp writes 1
 * into DynamicSpectrumActivity's static activate_status by reflection before building the
 * activity, and tearDown writes -1 back. Each test opens the tab and waits for the class-wide
 * server's answers to fill 3 category rows and the recommend rows. The tests cover counts and row
 * texts, download labels, downloading then playing, parallel and failed downloads, search,
 * pull-to-refresh, a missing device id and a stopped server. Waits go through TestHost.waitUntil
 * because the lists fill after the click returns.
 */
package com.example.cursorspectrum.DynamicSpectrum.fragment;

import static com.example.cursorspectrum.VideoScreens.drawnText;
import static com.example.cursorspectrum.VideoScreens.pull;
import static com.example.cursorspectrum.VideoScreens.row;
import static com.example.cursorspectrum.VideoScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.DynamicSpectrum.DynamicSpectrumActivity;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.TestHost;
import com.example.cursorspectrum.VideoDetailInfo;
import com.example.cursorspectrum.VideoPlayer.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import host.PhoneHost;
import host.StandInServer;

/** The network tab behind the activation check: the test starts as an activated phone. */
@RunWith(RobolectricTestRunner.class)
public class NetDynamicSpectrumFragmentTest {

    /**
     * Shared by every test in the class. Each test that stops it restarts it in finally.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();
    private DynamicSpectrumActivity activity;
    private View net;
    private RecyclerView categories, videos;

    @Before
    public void setUp() throws Exception {
        PhoneHost.install(RuntimeEnvironment.getApplication());
        // Set before the activity is built, so the tab opens as it would on an activated phone.
        activated(1);
        activity = Robolectric.buildActivity(DynamicSpectrumActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The field is static and outlives the test, so it is put back to -1, the unchecked value.
        activated(-1);
    }

    /** The activation state a passed check leaves (1), or the unchecked one (-1). */
    private static void activated(int status) throws Exception {
        Field field = DynamicSpectrumActivity.class.getDeclaredField("activate_status");
        field.setAccessible(true);
        // The field is static, which is why setInt takes null as its target.
        field.setInt(null, status);
    }

    private void openNetworkTab() {
        activity.findViewById(R.id.ll_net_dynamic_spectrum).performClick();
        // Idling the main looper runs the pending fragment transaction, so the fragment's view
        // exists before the lookup below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        net = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NetDynamicSpectrumFragment).findFirst().get().getView();
        categories = net.findViewById(R.id.rv_net_dynamic_spectrum_list);
        videos = net.findViewById(R.id.rv_net_dynamic_spectrum_recommend);
    }

    private void waitForLists(int videoRows) throws InterruptedException {
        // Both lists must settle: the category list always reaches 3 rows, and the recommend list
        // reaches videoRows, which is 3 unfiltered or 2 after searching "小".
        TestHost.waitUntil(() -> rows(categories) == 3 && rows(videos) == videoRows);
    }

    private String text(int id) {
        return ((TextView) net.findViewById(id)).getText().toString();
    }

    private View shown(String title) {
        return row(videos, R.id.tv_video_detail_title, title);
    }

    private String button(String title) {
        // The label drawn on a row's download control. The tests expect 下载 before a download, 播放
        // after it finishes and 下载失败 after it fails.
        return drawnText(shown(title).findViewById(R.id.tv_download_progress));
    }

    @Test
    public void serverCategoriesAndRecommendsThenACategoryOpensItsScreen() throws Exception {
        openNetworkTab();
        waitForLists(3);
        // The header counts all 6 videos on the server, while only 3 are recommended and folk
        // alone holds 3.
        assertEquals("共 6 首", text(R.id.tv_net_video_number));
        View folk = row(categories, R.id.tv_video_classify_title, "folk");
        assertEquals("数量：3", ((TextView) folk.findViewById(R.id.tv_video_classify_num)).getText().toString());
        assertNotNull(shown("康定情歌.mp4"));
        assertEquals("下载", drawnText(shown("茉莉花.mp4").findViewById(R.id.tv_download_progress)));

        // A row whose video is not yet downloaded does not play; it only shows a toast.
        shown("茉莉花.mp4").performClick();
        assertEquals("请先下载视频", ShadowToast.getTextOfLatestToast());

        // A network category opens VideoDetailInfo with an IntentData carrying the category title
        // and its count as the string "3".
        folk.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailInfo.class.getName(), next.getComponent().getClassName());
        IntentData data = next.getParcelableExtra("intentData");
        assertEquals("folk", data.getTitle());
        assertEquals("3", data.getNum());
    }

    @Test
    public void downloadsAVideoThenPlaysItAndTheLocalTabHasIt() throws Exception {
        openNetworkTab();
        waitForLists(3);
        // The click raises the start toast at once, and the label turns to 播放 only after the file
        // has been written.
        shown("茉莉花.mp4").findViewById(R.id.tv_download_progress).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        TestHost.waitUntil(() -> drawnText(shown("茉莉花.mp4").findViewById(R.id.tv_download_progress)).equals("播放"));
        // The download lands under CursorSpectrum/video/<category>/<name> on external storage, the
        // same folder names CreateFileUtil defines, and the local tab then lists it.
        File file = new File(Environment.getExternalStorageDirectory(), "CursorSpectrum/video/folk/茉莉花.mp4");
        assertTrue(file.isFile());

        shown("茉莉花.mp4").performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(file.getPath(), ((IntentData) play.getParcelableExtra("intentData")).getPath());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        // The player showing a total time of 00:03 shows it could read the downloaded file's
        // length.
        TestHost.waitUntil(() -> "00:03".contentEquals(((TextView) player.findViewById(R.id.tv_total_time)).getText()));

        activity.findViewById(R.id.ll_local_dynamic_spectrum).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Switching to the local tab picks up the downloaded file, so its total reads 1.
        assertEquals("共 1 首", ((TextView) activity.findViewById(R.id.tv_local_video_number)).getText().toString());
    }

    @Test
    public void twoDownloadsEndOnTheirRowsAFailedOneLetsRefreshRunAndASearchMayFollowADownload() throws Exception {
        openNetworkTab();
        waitForLists(3);
        View first = shown("茉莉花.mp4").findViewById(R.id.tv_download_progress);
        View second = shown("康定情歌.mp4").findViewById(R.id.tv_download_progress);
        // Both downloads run at the same time, and each must end on its own row with 播放.
        first.performClick();
        second.performClick();
        TestHost.waitUntil(() -> button("茉莉花.mp4").equals("播放") && button("康定情歌.mp4").equals("播放"));

        // With the server stopped, the third download must fail on its own row. finally restarts
        // the server for the rest of the test.
        server.stop();
        try {
            shown("小星星.mp4").findViewById(R.id.tv_download_progress).performClick();
            TestHost.waitUntil(() -> button("小星星.mp4").equals("下载失败"));
        } finally {
            server.start();
        }
        // The failed download must not count as a running task, so the pull refreshes instead of
        // raising the busy toast checked next.
        pull(net.findViewById(R.id.swipe_Refresh_net_detail_video));
        assertNotEquals("当前存在下载任务，请稍后刷新", ShadowToast.getTextOfLatestToast());
        waitForLists(3);

        // A download is started and a search runs straight after it. Once the list is rebuilt with
        // 2 rows, the 小星星 row still reads 播放.
        shown("小星星.mp4").findViewById(R.id.tv_download_progress).performClick();
        ((EditText) net.findViewById(R.id.net_video_search_name_input)).setText("小");
        net.findViewById(R.id.tv_search).performClick();
        waitForLists(2);
        assertEquals("播放", button("小星星.mp4"));
    }

    @Test
    public void searchThenPullToRefreshBothLists() throws Exception {
        openNetworkTab();
        waitForLists(3);
        ((EditText) net.findViewById(R.id.net_video_search_name_input)).setText("小");
        net.findViewById(R.id.tv_search).performClick();
        waitForLists(2);
        assertNotNull(shown("小河淌水.mp4"));
        assertNotNull(shown("小星星.mp4"));

        // Pulling the detail list drops the search and brings back all 3 recommends. Pulling the
        // category list reloads the categories and the total of 6.
        pull(net.findViewById(R.id.swipe_Refresh_net_detail_video));
        waitForLists(3);
        assertNotNull(shown("茉莉花.mp4"));
        pull(net.findViewById(R.id.swipe_Refresh_net_classify_list_video));
        waitForLists(3);
        assertEquals("共 6 首", text(R.id.tv_net_video_number));
    }

    @Test
    public void unreadableDeviceIdLeavesTheCategoriesEmptyAndTheRecommendsShown() throws Exception {
        // With a null device id, the category list stays empty and shows its no-data view while
        // the recommends still load.
        shadowOf((TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        openNetworkTab();
        TestHost.waitUntil(() -> rows(videos) == 3 && net.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(categories));
    }

    @Test
    public void deadServerShowsTheNetworkErrorInBothListsUntilAPullAfterItIsBack() throws Exception {
        SwipeRefreshLayout list, detail;
        // Opening the tab and the first pulls all run with the server stopped, inside try so
        // finally restarts it.
        server.stop();
        try {
            openNetworkTab();
            TestHost.waitUntil(() -> net.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE
                    && net.findViewById(R.id.ll_no_video_detail_data).getVisibility() == View.VISIBLE);
            assertEquals("网络请求超时,请检查网络", text(R.id.tv_data_status));
            assertEquals("网络请求超时,请检查网络", text(R.id.tv_detail_data_status));
            // Both loading blocks are hidden once the error shows, leaving only the error text in
            // each pane.
            assertEquals(View.GONE, net.findViewById(R.id.net_classify_list_loading_block).getVisibility());
            assertEquals(View.GONE, net.findViewById(R.id.net_detail_loading_block).getVisibility());
            list = net.findViewById(R.id.swipe_Refresh_net_classify_list_video);
            detail = net.findViewById(R.id.swipe_Refresh_net_detail_video);
            pull(list);
            pull(detail);
            // Pulls made while the server is down must still end their refresh state rather than
            // leave it running.
            TestHost.waitUntil(() -> !list.isRefreshing() && !detail.isRefreshing());
        } finally {
            server.start();
        }
        // Once the server is back, one pull on each list refills both and hides both no-data
        // views.
        pull(list);
        pull(detail);
        waitForLists(3);
        TestHost.waitUntil(() -> !list.isRefreshing() && !detail.isRefreshing());
        assertEquals(View.GONE, net.findViewById(R.id.ll_no_data).getVisibility());
        assertEquals(View.GONE, net.findViewById(R.id.ll_no_video_detail_data).getVisibility());
    }
}
