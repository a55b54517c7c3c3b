/*
 * Exercises HaveSpectrumPlayActivity on a fixed 360 by 800 dp screen. The player is built either
 * from the Intent the local tab starts or directly from an IntentData holding a title and a
 * picture path. The tests cover showing the score image, choosing an accompaniment from the
 * ListViewDialog that lists the music folder, and collecting that pairing so it appears on the
 * collected tab. They also cover the speed buttons and their bounds, and the pitch panel that
 * vertical flings open and close. Playback state is read from the activity's static musicStatus,
 * and pitch changes from log lines under the "wlmedia" tag. The NoDurationOrTags provider lets the
 * chooser's search run over media rows that lack a duration and tags.
 */
package com.example.cursorspectrum.HaveSpectrumPlayer;

import static android.os.Looper.getMainLooper;
import static com.example.cursorspectrum.HaveSpectrum.ScoreScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.cursorspectrum.DataBean.CollectHaveSpectrumBean;
import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.HaveSpectrum.HaveSpectrumBaseActivity;
import com.example.cursorspectrum.HaveSpectrum.fragment.CollectHaveSpectrumFragment;
import com.example.cursorspectrum.HaveSpectrum.fragment.LocalHaveSpectrumFragment;
import com.example.cursorspectrum.MainActivity;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.TestHost;
import com.example.cursorspectrum.utils.ListViewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.MediaProviderStandIn;

/** The score player, opened from the local scores. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HaveSpectrumPlayActivityTest {

    /**
     * Builds a player straight from a title and picture path, skipping the score screen; no music
     * path is given, so the player starts without an accompaniment.
     */
    private static HaveSpectrumPlayActivity player(String title, String path) {
        Intent intent = new Intent().putExtra("intentData", new IntentData(title, path));
        return Robolectric.buildActivity(HaveSpectrumPlayActivity.class, intent).setup().get();
    }

    private static String text(HaveSpectrumPlayActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Opens the accompaniment chooser. The main looper is idled so the dialog is showing before it
     * is taken from ShadowDialog.
     */
    private static ListViewDialog chooseAccompaniment(HaveSpectrumPlayActivity player) {
        player.findViewById(R.id.tv_select_music).performClick();
        shadowOf(getMainLooper()).idle();
        return (ListViewDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(HaveSpectrumPlayActivity player, int id, int times) {
        for (int i = 0; i < times; i++) {
            player.findViewById(id).performClick();
        }
    }

    /**
     * Sends a four-event vertical swipe at x = 100: down at fromY, a move to the midpoint, a move
     * to toY and up at toY, each 10 ms apart. For example, 600 to 150 passes through 375. All four
     * events share downTime t, so they form one gesture.
     */
    private static void fling(HaveSpectrumPlayActivity player, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0);
            player.dispatchTouchEvent(event);
            // Each event from obtain is recycled once it has been dispatched.
            event.recycle();
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Taps the key at that adapter position. The grid must already have laid out that holder, or
     * findViewHolderForAdapterPosition returns null.
     */
    private static void key(HaveSpectrumPlayActivity player, int grid, int position) {
        RecyclerView keys = player.findViewById(grid);
        keys.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void showsTheScorePlaysTheChosenAccompanimentAndCollectsIt() throws Exception {
        MainActivity main = startApp();
        File picture = score("茉莉花.png");
        // The track sits in a subfolder of the music folder, which the chooser also lists.
        File music = TestHost.wav(new File(folder("music"), "local/茉莉花伴奏.wav"), 2);
        HaveSpectrumBaseActivity scores = openScores(main);
        View local = page(scores, 1, LocalHaveSpectrumFragment.class);
        row(local.findViewById(R.id.lv_local_qupu_list), R.id.tv_qupu_name, "茉莉花.png").performClick();
        // The controller is kept so the activity can be taken through pause, stop and destroy at
        // the end.
        ActivityController<HaveSpectrumPlayActivity> shown = Robolectric.buildActivity(HaveSpectrumPlayActivity.class,
                shadowOf(scores).getNextStartedActivity()).setup();
        HaveSpectrumPlayActivity player = shown.get();
        assertEquals("茉莉花.png", text(player, R.id.tv_title));
        BitmapDrawable image = (BitmapDrawable) ((ImageView) player.findViewById(R.id.iv_qupu_image_view)).getDrawable();
        assertNotNull(image.getBitmap());

        ListViewDialog dialog = chooseAccompaniment(player);
        ListView songs = dialog.findViewById(R.id.lv_local_list);
        // The row shows the track name without its extension, and the choice is made with the
        // row's select icon.
        row(songs, R.id.tv_song_name, "茉莉花伴奏").findViewById(R.id.iv_select_music).performClick();

        // The choice toasts the track name, closes the dialog and starts playback, which the
        // two-second total time and PLAY_STATUS_PLAYING then confirm.
        assertEquals("茉莉花伴奏", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        TestHost.waitUntil(() -> text(player, R.id.tv_totaltime).equals("00:02"));
        assertEquals(HaveSpectrumPlayActivity.PLAY_STATUS_PLAYING, HaveSpectrumPlayActivity.musicStatus);

        player.findViewById(R.id.tv_collect_music).performClick();
        // Collecting writes a row to the collected table; the pull below makes that page reload so
        // the row appears.
        assertEquals("收藏该有谱伴奏", ShadowToast.getTextOfLatestToast());
        View collected = page(scores, 0, CollectHaveSpectrumFragment.class);
        pull(collected.findViewById(R.id.swipe_Refresh_collect_qupu));
        ListView rows = collected.findViewById(R.id.lv_collect_qupu_list);
        assertEquals(1, rows.getAdapter().getCount());
        CollectHaveSpectrumBean row = (CollectHaveSpectrumBean) rows.getAdapter().getItem(0);
        assertEquals("茉莉花.png", row.getTitle());
        // The stored row pairs the score's title with the full paths of the chosen wav and of the
        // picture.
        assertEquals(music.getPath(), row.getMusicPath());
        assertEquals(picture.getPath(), row.getPicturePath());

        // paused and closed, the score opened again without a track starts afresh
        player.findViewById(R.id.iv_status).performClick();
        shown.pause().stop().destroy();
        player("茉莉花.png", picture.getPath());
        // musicStatus is static, so this checks that the new player reset it to PLAY_STATUS_START
        // rather than keeping the paused state.
        assertEquals(HaveSpectrumPlayActivity.PLAY_STATUS_START, HaveSpectrumPlayActivity.musicStatus);
    }

    @Test
    public void accompanimentListHoldsOnlyTheMusicFolderAndSearchesByTitle() throws Exception {
        startApp();
        // Two wavs sit under the music folder, one of them in a subfolder, and one sits under
        // video. The chooser must leave the video one out, hence a count of 2.
        TestHost.wav(new File(folder("music"), "送别.wav"), 1);
        TestHost.wav(new File(folder("music"), "collect/小星星.wav"), 1);
        TestHost.wav(new File(folder("video/folk"), "小河淌水.wav"), 1);
        ListViewDialog dialog = chooseAccompaniment(player("送别.png", score("送别.png").getPath()));
        ListView songs = dialog.findViewById(R.id.lv_local_list);
        assertEquals(2, songs.getAdapter().getCount());
        row(songs, R.id.tv_song_name, "送别");
        row(songs, R.id.tv_song_name, "小星星");

        EditText input = dialog.findViewById(R.id.song_name_input);
        input.setText("星");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, songs.getAdapter().getCount());
        row(songs, R.id.tv_song_name, "小星星");

        input.setText("茉莉");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(getMainLooper()).idle();
        // No track contains 茉莉, so after the looper runs the dialog shows its no-data view.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_no_data).getVisibility());

        // a media store whose rows have no duration, artist or album yet
        Robolectric.setupContentProvider(NoDurationOrTags.class, "media");
        input.setText("星");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, songs.getAdapter().getCount());

        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Returns the parent's rows copied into a MatrixCursor with the same projection, with the
     * duration column and any "<unknown>" value replaced by null.
     */
    public static class NoDurationOrTags extends MediaProviderStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor rows = super.query(uri, projection, selection, args, order);
            MatrixCursor cursor = new MatrixCursor(projection);
            while (rows.moveToNext()) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < row.length; c++) {
                    // Column c of the parent cursor lines up with projection[c], since both use
                    // the same projection. Every value is read as a string, so numeric columns
                    // other than duration pass through as text.
                    row[c] = projection[c].equals("duration") || "<unknown>".equals(rows.getString(c)) ? null : rows.getString(c);
                }
                cursor.addRow(row);
            }
            // The parent cursor is closed once its rows are copied; callers get only the
            // MatrixCursor.
            rows.close();
            return cursor;
        }
    }

    @Test
    public void speedMovesInStepsOfFiveHundredthsAndToastsAtItsBounds() throws Exception {
        startApp();
        HaveSpectrumPlayActivity player = player("送别.png", score("送别.png").getPath());
        ProgressBar bar = player.findViewById(R.id.progress_bar_speed);
        click(player, R.id.tv_speed_add, 1);
        // One press adds 0.05, so 1.00 becomes 1.05 and the bar moves to 21. The bar therefore
        // counts speed in steps of 0.05: 21 × 0.05 = 1.05.
        assertEquals("1.05", text(player, R.id.tv_bar_speed));
        assertEquals(21, bar.getProgress());

        // Twenty more presses would pass 2.0, but the speed stops at 2.0 and the extra press
        // toasts the maximum message.
        click(player, R.id.tv_speed_add, 20);
        assertEquals("已调至最大值", ShadowToast.getTextOfLatestToast());
        assertEquals("2.0", text(player, R.id.tv_bar_speed));

        // Forty presses down from 2.0 would reach zero, but the floor is 0.05, shown as bar 1, and
        // further presses toast the minimum message.
        click(player, R.id.tv_speed_reduce, 40);
        assertEquals("已调至最小值", ShadowToast.getTextOfLatestToast());
        assertEquals("0.05", text(player, R.id.tv_bar_speed));
        assertEquals(1, bar.getProgress());
    }

    /**
     * Returns the newest "wlmedia" message that starts with setPitch, or null if there is none;
     * each later match overwrites the earlier one in the loop.
     */
    private static String lastPitch() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("wlmedia")) {
            last = item.msg.startsWith("setPitch") ? item.msg : last;
        }
        return last;
    }

    @Test
    public void flingShowsThePitchPanelWhoseKeysAlsoHoldForAnAccompanimentChosenLater() throws Exception {
        startApp();
        TestHost.wav(new File(folder("music"), "送别.wav"), 2);
        HaveSpectrumPlayActivity player = player("送别.png", score("送别.png").getPath());
        View panel = player.findViewById(R.id.ll_pitch_view_setting);
        assertEquals(View.GONE, panel.getVisibility());

        // An upward fling from 600 to 150 shows the panel, and the downward one from 80 to 400
        // below hides it again.
        fling(player, 600, 150);
        assertEquals(View.VISIBLE, panel.getVisibility());

        key(player, R.id.rv_new_pitch, 5);
        // A target key chosen first is answered with a toast asking for the original key, because
        // none is set yet.
        assertEquals("请选择原调", ShadowToast.getTextOfLatestToast());
        key(player, R.id.rv_original_pitch, 3);
        // Once an original key is chosen as well, the player logs setPitch with the resulting
        // factor.
        assertEquals("setPitch: 1.1126", lastPitch());

        fling(player, 80, 400);
        assertEquals(View.GONE, panel.getVisibility());

        ListViewDialog dialog = chooseAccompaniment(player);
        row(dialog.findViewById(R.id.lv_local_list), R.id.tv_song_name, "送别").findViewById(R.id.iv_select_music).performClick();
        // The log is cleared after the track is chosen, so the setPitch line found later must come
        // from loading the new accompaniment, which shows the keys chosen earlier are applied to
        // it.
        ShadowLog.clear();
        TestHost.waitUntil(() -> text(player, R.id.tv_totaltime).equals("00:02"));
        assertEquals("setPitch: 1.1126", lastPitch());
    }
}
