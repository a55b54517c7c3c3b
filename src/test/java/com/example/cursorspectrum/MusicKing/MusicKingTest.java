/*
 * Robolectric tests of the MusicKing screen, opened from the home screen's tile so it gets the
 * intent the app really sends. Its tab layout holds the collect page at index 0, the local page at
 * 1 and the net page at 2. setUp writes short WAVs into the music folder, its local and collect
 * subfolders, and the video folder. The tests then check which files each tab lists and how
 * collecting, uncollecting, deleting and searching move or remove those files. The net tab runs
 * against the class-wide server, which two tests stop and restart. A provider variant checks that
 * every cursor handed out is closed.
 */
package com.example.cursorspectrum.MusicKing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.DataBean.Song;
import com.example.cursorspectrum.MainActivity;
import com.example.cursorspectrum.MusicKing.fragment.CollectMusicFragment;
import com.example.cursorspectrum.MusicKing.fragment.LocalMusicFragment;
import com.example.cursorspectrum.MusicKing.fragment.NetMusicFragment;
import com.example.cursorspectrum.MusicPlayer.MusicPlayerActivity;
import com.example.cursorspectrum.MusicPlayer.MusicPlayerActivityTest;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.TestHost;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.MediaProviderStandIn;
import host.PhoneHost;
import host.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MusicKingTest {

    /**
     * One server for the whole class; tests that stop it restart it in a finally block so later
     * tests find it running.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();
    private MusicKing activity;
    /**
     * The music folder under CursorSpectrum on external storage; every path in these tests is
     * relative to it.
     */
    private File music;

    /**
     * Each WAV is one second long, that is 100 data bytes after a 44-byte header, made by
     * TestHost.wav.
     */
    private void wav(String path) throws IOException {
        TestHost.wav(new File(music, path), 1);
    }

    @Before
    public void setUp() throws Exception {
        PhoneHost.install(RuntimeEnvironment.getApplication());
        music = new File(Environment.getExternalStorageDirectory(), "CursorSpectrum/music");
        // a sits at the top level, b under local, c under collect, and v under the video folder
        // outside music, which is why the local tab lists only a, b and c.
        wav("a.wav");
        wav("local/b.wav");
        wav("collect/c.wav");
        wav("../video/folk/v.wav");
        // The MusicKing intent is taken from the home tile's click instead of being built by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_music_king).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(MusicKing.class, intent).setup().get();
        settle();
    }

    /** Runs what the main looper holds, a frame included (layout). */
    private static void settle() {
        // Advancing the looper clock by 20 ms lets posted work and a layout frame run, which a
        // plain idle() would not time-advance.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Returns the view of the first attached fragment of the given type, and fails the test if the
     * tab has not been shown yet.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * Selecting a tab attaches its fragment only after the looper runs, hence the settle.
     */
    private void showTab(int index) {
        ((TabLayout) activity.findViewById(R.id.tl_music_king)).getTabAt(index).select();
        settle();
    }

    /**
     * Reads each adapter item as a Song, so the list's toString reads like "[a, b, c]".
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Song) list.getAdapter().getItem(i)).getSongName());
        }
        return titles;
    }

    /** The row of the list at the position, as the list shows it. */
    private static View row(ListView list, int position) {
        // Passing a null convertView asks the adapter for a newly bound row that reflects its
        // current data, whether or not the ListView has laid that child out.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Every page uses the same tv_search button id; only the input id differs.
     */
    private static void search(View page, int inputId, String text) {
        ((EditText) page.findViewById(inputId)).setText(text);
        page.findViewById(R.id.tv_search).performClick();
        settle();
    }

    /**
     * Consumes the next started intent, checks that it opens the player with the expected
     * IntentData, and returns it so a caller can launch the player.
     */
    private Intent assertPlays(String title, String path) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());
        IntentData data = started.getParcelableExtra("intentData");
        assertEquals(title, data.getTitle());
        assertEquals(path, data.getPath());
        return started;
    }

    @Test
    public void localTabListsTheMusicFolderCollectsSearchesDeletesAndPlays() {
        assertEquals("本地", ((TabLayout) activity.findViewById(R.id.tl_music_king)).getTabAt(1).getText());
        ListView list = page(LocalMusicFragment.class).findViewById(R.id.lv_local_music_list);
        // The local tab lists songs from the whole music folder, so collect/c shows here too.
        assertEquals("[a, b, c]", titles(list).toString());

        // Collecting a moves the file into collect and renames it from .wav to .mp3, and the
        // Song's hqurl follows it to the new path.
        row(list, 0).findViewById(R.id.iv_music_collect).performClick();
        assertFalse(new File(music, "a.wav").exists());
        assertTrue(new File(music, "collect/a.mp3").exists());
        assertEquals(new File(music, "collect/a.mp3").getPath(), ((Song) list.getAdapter().getItem(0)).getHqurl());

        search(page(LocalMusicFragment.class), R.id.song_name_local_input, "b");
        assertEquals("[b]", titles(list).toString());
        row(list, 0).findViewById(R.id.ll_music_item).performClick();
        assertPlays("b", new File(music, "local/b.wav").getPath());

        row(list, 0).findViewById(R.id.iv_delete_music).performClick();
        assertFalse(new File(music, "local/b.wav").exists());
        // The media scanner must be told the deleted file's path, never a null path.
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(null));
        // The filtered list empties once its only song is deleted.
        assertEquals(0, list.getAdapter().getCount());

        // After the moves above, the collect tab holds a (just collected) and c.
        showTab(0);
        assertEquals("[a, c]", titles(page(CollectMusicFragment.class).findViewById(R.id.lv_local_collect_list)).toString());
    }

    @Test
    public void collectTabListsCollectedSongsAndUncollectMovesThemToLocal() throws Exception {
        showTab(0);
        View page = page(CollectMusicFragment.class);
        ListView list = page.findViewById(R.id.lv_local_collect_list);
        // Only collect/c is listed here, and its collect icon shows the selected drawable.
        assertEquals("[c]", titles(list).toString());
        ImageView collect = row(list, 0).findViewById(R.id.iv_music_collect);
        assertEquals(R.mipmap.icon_music_collect_selected, shadowOf(collect.getDrawable()).getCreatedFromResId());

        row(list, 0).findViewById(R.id.ll_music_item).performClick();
        assertPlays("c", new File(music, "collect/c.wav").getPath());

        // Uncollecting c moves it to local as c.mp3.
        collect.performClick();
        assertTrue(new File(music, "local/c.mp3").exists());
        assertFalse(new File(music, "collect/c.wav").exists());
        wav("collect/d.wav");
        wav("collect/e.wav");
        // d and e are written straight to disk, so only a refresh can show them; the listener is
        // read from SwipeRefreshLayout's mListener field and called, which is what a pull would
        // trigger.
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_Refresh_local_collect_music);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        settle();
        // After the refresh the list holds exactly d and e; c is gone because it moved to local.
        assertEquals("[d, e]", titles(list).toString());

        search(page, R.id.song_name_Local_collect_input, "e");
        assertEquals("[e]", titles(list).toString());
        // Deleting the only match and searching again leaves nothing, so the empty-state block
        // must be visible.
        row(list, 0).findViewById(R.id.iv_delete_music).performClick();
        assertFalse(new File(music, "collect/e.wav").exists());
        search(page, R.id.song_name_Local_collect_input, "e");
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void collectTabShownAgainFromTheOnlineTabListsItsSongs() {
        // Visiting the net tab and coming back must reload the collect page's list, not leave it
        // empty.
        showTab(2);
        showTab(0);
        assertEquals("[c]", titles(page(CollectMusicFragment.class).findViewById(R.id.lv_local_collect_list)).toString());
    }

    /** The media provider as Android 10 and later answers: no artist or album without tags, no duration for a file it cannot read. */
    public static class NewerMediaProvider extends MediaProviderStandIn {
        /**
         * Every cursor the provider returns is kept here so a test can check afterwards that all
         * of them were closed.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Because && binds tighter than ||, getString returns null for "<unknown>" in any
            // column, or for "0" in the duration column only; for example a duration of "0"
            // becomes null, while a duration of "1000" is returned unchanged.
            Cursor cursor = new CursorWrapper(super.query(uri, projection, selection, args, sortOrder)) {
                @Override
                public String getString(int column) {
                    String value = super.getString(column);
                    return "<unknown>".equals(value) || "0".equals(value) && "duration".equals(getColumnName(column)) ? null : value;
                }
            };
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void songTabsTakeRowsWithoutArtistAlbumOrDurationAndCloseTheirCursors() throws Exception {
        // Registers the wrapping provider under the "media" authority, so the song pages query it
        // instead of the default.
        Robolectric.setupContentProvider(NewerMediaProvider.class, "media");
        // An 8-byte file that is not audio, so its row has no readable duration; the pages must
        // still load.
        Files.write(new File(music, "0.mp3").toPath(), new byte[8]);
        showTab(0);
        View page = page(CollectMusicFragment.class);
        ListView list = page.findViewById(R.id.lv_local_collect_list);
        assertEquals("[c]", titles(list).toString());
        // When the artist comes back null, the song's singer falls back to this default name.
        assertEquals("未知歌手", ((Song) list.getAdapter().getItem(0)).getSinger());
        search(page, R.id.song_name_Local_collect_input, "c");
        assertEquals("[c]", titles(list).toString());
        search(page(LocalMusicFragment.class), R.id.song_name_local_input, "b");
        assertEquals("[b]", titles(page(LocalMusicFragment.class).findViewById(R.id.lv_local_music_list)).toString());
        // Loading the pages and running both searches must have closed every cursor the provider
        // gave out.
        for (Cursor cursor : NewerMediaProvider.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void netTabSearchesPagesDownloadsAndPlaysFromTheServer() throws Exception {
        // The search below fills the first page of ten results from the server.
        showTab(2);
        View page = page(NetMusicFragment.class);
        ListView list = page.findViewById(R.id.lv_net_music_list);
        search(page, R.id.music_name_input, "小明");
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals("茉莉花", ((Song) list.getAdapter().getItem(0)).getSongName());

        // the user scrolls to the end of the list and stops there
        list.setSelection(9);
        // Selecting the last row and settling lays it out; the adapter doubles as the list's
        // scroll listener, and an idle scroll state at the end loads the next page, which here
        // brings the count to 11.
        settle();
        ((AbsListView.OnScrollListener) list.getAdapter()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 11);

        // two downloads at once: each ends on its own row
        row(list, 0).findViewById(R.id.tv_download_progress).performClick();
        // Each download's success_flag must reach 1 on its own Song, not on whichever row was
        // bound last.
        row(list, 1).findViewById(R.id.tv_download_progress).performClick();
        TestHost.waitUntil(() -> ((Song) list.getAdapter().getItem(0)).getSuccess_flag() == 1
                && ((Song) list.getAdapter().getItem(1)).getSuccess_flag() == 1);
        // The button draws its own text, so the label is read from its mCurrentText field.
        assertEquals("已下载", ReflectionHelpers.getField(row(list, 0).findViewById(R.id.tv_download_progress), "mCurrentText"));
        // A downloaded song is saved under local as title&singer.mp3, and its length must equal
        // the bytes the server serves.
        File song = new File(music, "local/茉莉花&小明.mp3");
        assertEquals(24044, song.length());

        // Playing a net row passes its remote hqurl to the player, not the downloaded file.
        String hqurl = ((Song) list.getAdapter().getItem(0)).getHqurl();
        row(list, 0).findViewById(R.id.ll_music_item).performClick();
        showTab(1);
        assertTrue(titles(page(LocalMusicFragment.class).findViewById(R.id.lv_local_music_list)).contains("茉莉花&小明"));
        Intent play = assertPlays("茉莉花", hqurl);
        assertTrue(hqurl.startsWith(System.getProperty("server.url")));
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, play).setup().get();
        TextView total = player.findViewById(R.id.tv_totaltime);
        // The player must find a total time of three seconds from the remote file, and after 3.5 s
        // of looper time it must reach the replay state.
        TestHost.waitUntil(() -> total.getText().toString().equals("00:03"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(MusicPlayerActivity.PLAY_STATUS_REPLAY, MusicPlayerActivity.musicStatus);
    }

    @Test
    public void netTabEmptyInputNoSongsAndDeadServerForSearchAndDownload() throws Exception {
        showTab(2);
        View page = page(NetMusicFragment.class);
        TextView status = page.findViewById(R.id.tv_data_status);
        // Input of only a space counts as empty and is refused with a toast.
        search(page, R.id.music_name_input, " ");
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());

        search(page, R.id.music_name_input, "zzz");
        // A query with no results shows the no-data status and the empty-state block.
        TestHost.waitUntil(() -> status.getText().toString().equals("暂无数据"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_data).getVisibility());

        ListView list = page.findViewById(R.id.lv_net_music_list);
        search(page, R.id.music_name_input, "小明");
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 10);
        // With the server down, a download fails on its row and a new search shows the
        // network-timeout status.
        server.stop();
        try {
            row(list, 0).findViewById(R.id.tv_download_progress).performClick();
            TestHost.waitUntil(() -> "下载失败".equals(ReflectionHelpers.getField(row(list, 0).findViewById(R.id.tv_download_progress), "mCurrentText")));
            search(page, R.id.music_name_input, "小明");
            TestHost.waitUntil(() -> status.getText().toString().equals("网络请求超时,请检查网络"));
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_data).getVisibility());
        } finally {
            server.start();
        }
    }
}
