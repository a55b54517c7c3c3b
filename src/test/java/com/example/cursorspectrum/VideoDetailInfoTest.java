/*
 * Robolectric tests of VideoDetailInfo, the category screen, opened with an IntentData of
 * category, empty picture and song count. It loads its rows from the class-wide server and saves
 * downloads under CursorSpectrum/video/<category> on external storage. The tests use VideoScreens
 * helpers to find rows by title, count rows, read a button's drawn text and trigger a pull. They
 * cover downloading and then playing, a file already on disk, refreshes that must not duplicate
 * rows, two downloads at once, a failed download followed by a refresh, an empty category, a phone
 * with no device id, and a dead server.
 */
package com.example.cursorspectrum;

import static com.example.cursorspectrum.VideoScreens.drawnText;
import static com.example.cursorspectrum.VideoScreens.pull;
import static com.example.cursorspectrum.VideoScreens.row;
import static com.example.cursorspectrum.VideoScreens.rows;
import static com.example.cursorspectrum.VideoScreens.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.VideoPlayer.VideoPlayerActivity;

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

@RunWith(RobolectricTestRunner.class)
public class VideoDetailInfoTest {

    /**
     * Shared by all tests; those that stop it restart it in a finally block.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();
    private VideoDetailInfo activity;
    private RecyclerView videos;

    @Before
    public void setUp() {
        // Only the host is installed here; each test opens the screen itself, so it can first
        // change the server or phone state.
        PhoneHost.install(RuntimeEnvironment.getApplication());
    }

    /** The category screen as the network library opens it (title, picture, count). */
    private void open(String category, String count) {
        // The count string is what the header shows, for example "3" gives "共 3 首".
        Intent intent = new Intent().putExtra("intentData", new IntentData(category, "", count));
        activity = Robolectric.buildActivity(VideoDetailInfo.class, intent).setup().get();
        videos = activity.findViewById(R.id.rv_video_detail_info);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String button(String title) {
        // Finds the row whose title view shows the given title and returns the text its download
        // button draws.
        return drawnText(row(videos, R.id.tv_video_detail_title, title).findViewById(R.id.tv_download_progress));
    }

    @Test
    public void listsTheCategoryDownloadsOneThenPlaysIt() throws Exception {
        open("folk", "3");
        TestHost.waitUntil(() -> rows(videos) == 3);
        assertEquals("folk", text(R.id.tv_detail_title));
        assertEquals("共 3 首", text(R.id.tv_detail_num));
        // A video not yet on disk offers download.
        assertEquals("下载", button("小河淌水.mp4"));
        // focus on the first row's button colours that button, not the last one bound
        View first = row(videos, R.id.tv_video_detail_title, "茉莉花.mp4").findViewById(R.id.tv_download_progress);
        first.getOnFocusChangeListener().onFocusChange(first, true);
        // The button keeps its colour in a private field, so it is read by reflection.
        Field colour = first.getClass().getDeclaredField("mBackgroundColor");
        colour.setAccessible(true);
        assertEquals(Color.BLUE, colour.getInt(first));
        row(videos, R.id.tv_video_detail_title, "小河淌水.mp4").findViewById(R.id.tv_download_progress).performClick();
        // A finished download turns the button to play and leaves the file under the category's
        // folder.
        TestHost.waitUntil(() -> button("小河淌水.mp4").equals("播放"));
        File file = new File(Environment.getExternalStorageDirectory(), "CursorSpectrum/video/folk/小河淌水.mp4");
        assertTrue(file.isFile());

        // Once downloaded, the same button starts the video player with the local file's path.
        row(videos, R.id.tv_video_detail_title, "小河淌水.mp4").findViewById(R.id.tv_download_progress).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getPath(), ((IntentData) play.getParcelableExtra("intentData")).getPath());
    }

    @Test
    public void aDownloadedVideoPlaysAtOnceAndRefreshDoesNotRepeatRows() throws Exception {
        // The file is written before the screen opens, so its row must offer play straight away,
        // and tapping anywhere on the row plays it.
        File file = video("folk", "茉莉花.mp4", 2);
        open("folk", "3");
        TestHost.waitUntil(() -> rows(videos) == 3);
        assertEquals("播放", button("茉莉花.mp4"));
        row(videos, R.id.tv_video_detail_title, "茉莉花.mp4").performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        IntentData data = play.getParcelableExtra("intentData");
        assertEquals("茉莉花.mp4", data.getTitle());
        assertEquals(file.getPath(), data.getPath());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_Refresh_net_classify_detail_video);
        pull(swipe);
        TestHost.waitUntil(() -> !swipe.isRefreshing());
        // A refresh must replace the three rows, not append them to make six.
        assertEquals(3, rows(videos));
    }

    @Test
    public void twoDownloadsEndOnTheirOwnRowsAndAFailedOneLetsRefreshRun() throws Exception {
        open("folk", "3");
        TestHost.waitUntil(() -> rows(videos) == 3);
        View first = row(videos, R.id.tv_video_detail_title, "茉莉花.mp4").findViewById(R.id.tv_download_progress);
        View second = row(videos, R.id.tv_video_detail_title, "小河淌水.mp4").findViewById(R.id.tv_download_progress);
        first.performClick();
        second.performClick();
        // Both downloads must finish, each on its own row.
        TestHost.waitUntil(() -> button("茉莉花.mp4").equals("播放") && button("小河淌水.mp4").equals("播放"));

        server.stop();
        try {
            row(videos, R.id.tv_video_detail_title, "康定情歌.mp4").findViewById(R.id.tv_download_progress).performClick();
            // With the server stopped, this download fails on its own row.
            TestHost.waitUntil(() -> button("康定情歌.mp4").equals("下载失败"));
        } finally {
            server.start();
        }
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_Refresh_net_classify_detail_video);
        pull(swipe);
        // The failed download must no longer count as running, so the refresh is not refused with
        // the busy toast.
        assertNotEquals("当前存在下载任务，请稍后刷新", ShadowToast.getTextOfLatestToast());
        TestHost.waitUntil(() -> rows(videos) == 3 && !swipe.isRefreshing());
        // After the refresh the failed row offers download again.
        assertEquals("下载", button("康定情歌.mp4"));
    }

    @Test
    public void emptyCategoryOrUnreadableDeviceIdShowsTheEmptyState() throws Exception {
        // A category with no videos ends loading with zero rows and the no-data status.
        open("dance", "0");
        TestHost.waitUntil(() -> activity.findViewById(R.id.net_detail_loading_block).getVisibility() == View.GONE);
        assertEquals(0, rows(videos));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_video_detail_data).getVisibility());
        assertEquals("暂无数据", text(R.id.tv_detail_data_status));

        // a phone whose device id cannot be read: the server refuses the list, and nothing crashes
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        open("folk", "3");
        TestHost.waitUntil(() -> activity.findViewById(R.id.net_detail_loading_block).getVisibility() == View.GONE);
        assertEquals(0, rows(videos));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_video_detail_data).getVisibility());
    }

    @Test
    public void deadServerShowsTheNetworkErrorUntilAPullAfterItIsBack() throws Exception {
        // Declared outside the try so the pull after the server restarts can reuse it.
        SwipeRefreshLayout swipe;
        server.stop();
        try {
            open("戏曲", "1");
            TestHost.waitUntil(() -> activity.findViewById(R.id.ll_no_video_detail_data).getVisibility() == View.VISIBLE);
            assertEquals("网络请求超时,请检查网络", text(R.id.tv_detail_data_status));
            assertEquals(View.GONE, activity.findViewById(R.id.net_detail_loading_block).getVisibility());
            swipe = activity.findViewById(R.id.swipe_Refresh_net_classify_detail_video);
            pull(swipe);
            // A pull while the server is still down must still end its refreshing state.
            TestHost.waitUntil(() -> !swipe.isRefreshing());
        } finally {
            server.start();
        }
        // Once the server is back, a pull loads the single row and hides the empty state.
        pull(swipe);
        TestHost.waitUntil(() -> rows(videos) == 1 && !swipe.isRefreshing());
        assertNotNull(row(videos, R.id.tv_video_detail_title, "天仙配.mp4"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_video_detail_data).getVisibility());
    }
}
