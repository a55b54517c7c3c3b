/*
 * Robolectric tests that drive the video player screen with an encrypted 10-second test video.
 * They check the title, the clock and the seek bar, pausing by double tap and resuming by the
 * status icon, seeking to the end and replaying, and the speed, pitch and track panels that a
 * single tap reveals. Simulated time is moved with the main looper's idleFor, which also runs
 * posted player ticks. The player's calls are read back from log lines under the tag "wlmedia".
 */
package com.example.cursorspectrum.VideoPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.TestHost;
import com.example.cursorspectrum.VideoScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * Built afresh in setUp for each test.
     */
    private VideoPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        PhoneHost.install(RuntimeEnvironment.getApplication());
        // Writes the video where the app keeps videos, under CursorSpectrum/video/folk on external
        // storage, with every byte XORed with 0x58.
        File video = VideoScreens.video("folk", "茉莉花.mp4", 10);
        // The activity reads the file's name and path from the "intentData" extra; the name is
        // what the title later shows.
        Intent intent = new Intent().putExtra("intentData", new IntentData("茉莉花.mp4", video.getPath()));
        activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Polls rather than idling once. The total time is filled only after the player has read
        // the duration, and the shown WlMedia stub reads it on a worker thread. Each test
        // therefore starts with a known 10-second duration.
        TestHost.waitUntil(() -> text(R.id.tv_total_time).equals("00:10"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the View visibility constant, such as View.VISIBLE or View.GONE, for direct
     * comparison.
     */
    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Advances the paused main looper's clock, which SystemClock.uptimeMillis follows. Tasks
     * falling due in that span run in time order.
     */
    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger down and up on the video. */
    private void touch() {
        View surface = activity.findViewById(R.id.WLSurface_view_player);
        // The down and up events share one down time t, and the up is stamped 10 ms later. Both
        // are dispatched at once, without idling between them.
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private void tap() {
        touch();
        // 400 ms is longer than Android's default 300 ms double-tap timeout, so the touch settles
        // as a single tap before the test checks the screen.
        idle(400);
    }

    private void doubleTap() {
        touch();
        // The second touch comes 100 ms after the first, well inside the 300 ms double-tap window.
        idle(100);
        touch();
    }

    private void clickKey(int gridId, int index) {
        RecyclerView grid = activity.findViewById(gridId);
        // Idles, measures and lays out the grid so that view holders exist.
        // findViewHolderForAdapterPosition gives null for a row that was not laid out.
        VideoScreens.rows(grid);
        grid.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /**
     * ShadowLog keeps entries in logging order, so the last match is the latest call.
     */
    private List<String> wlmediaLog(String prefix) {
        return ShadowLog.getLogsForTag("wlmedia").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void playsTheEncryptedFileWithTimesSeekPauseResumeAndReplay() throws Exception {
        assertEquals("茉莉花.mp4", text(R.id.tv_play_title));
        idle(3000);
        assertEquals("00:03", text(R.id.tv_now_time));
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // The bar reads 30 at 3 s of 10 s, which is 3 / 10 × 100.
        assertEquals(30, seekBar.getProgress());

        doubleTap();
        assertEquals(View.VISIBLE, shown(R.id.iv_video_play_status));
        idle(2000);
        // Still 00:03 after 2 more seconds, so the double tap paused the clock.
        assertEquals("00:03", text(R.id.tv_now_time));
        click(R.id.iv_video_play_status);
        idle(3000);
        assertEquals("00:06", text(R.id.tv_now_time));
        assertEquals(View.GONE, shown(R.id.iv_video_play_status));

        seekBar.setProgress(90);
        // setProgress alone does not call onStopTrackingTouch. It is called here by hand, as a
        // finger lift would call it, and the test expects that call to seek to 9 s.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(1500);
        // From 9 s, 1500 ms would pass the end; the clock stops at 00:10 and the bar stops at 100.
        assertEquals("00:10", text(R.id.tv_now_time));
        assertEquals(100, seekBar.getProgress());
        assertEquals(View.VISIBLE, shown(R.id.iv_video_play_status));

        click(R.id.iv_video_play_status);
        // One line with this prefix was already logged during setUp's load, so a count of two
        // means the file loaded again after the replay click.
        TestHost.waitUntil(() -> wlmediaLog("加载完成").size() == 2);
        idle(1000);
        // One second after the reload the clock reads 00:01, so replay restarts from zero rather
        // than from the end.
        assertEquals("00:01", text(R.id.tv_now_time));
    }

    @Test
    public void tapShowsControlsWhoseSpeedPitchAndTrackPanelsWork() {
        assertEquals(View.GONE, shown(R.id.ll_TOP_play_func));
        tap();
        assertEquals(View.VISIBLE, shown(R.id.ll_TOP_play_func));
        assertEquals(View.VISIBLE, shown(R.id.ll_bottom_play_progress));

        click(R.id.video_play_speed);
        assertEquals(View.VISIBLE, shown(R.id.ll_speed_pitch_track));
        assertEquals("倍速：X 1.0", text(R.id.tv_alt_play_value));
        SeekBar speed = activity.findViewById(R.id.sb_alt_play_speed);
        speed.setProgress(12);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        // The speed is the progress divided by 10: 12 gives 1.2.
        assertEquals("倍速：X 1.2", text(R.id.tv_alt_play_value));
        List<String> speeds = wlmediaLog("setSpeed");
        assertEquals("setSpeed: 1.2", speeds.get(speeds.size() - 1));
        click(R.id.video_play_speed);
        // Reopening the speed panel keeps the last chosen speed.
        assertEquals("倍速：X 1.2", text(R.id.tv_alt_play_value));
        speed.setProgress(0);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        // Progress 0 shows 0.1, not 0.0, so the lowest speed is raised to 0.1.
        assertEquals("倍速：X 0.1", text(R.id.tv_alt_play_value));
        speeds = wlmediaLog("setSpeed");
        assertEquals("setSpeed: 0.1", speeds.get(speeds.size() - 1));

        click(R.id.video_play_pitch);
        assertEquals(View.GONE, shown(R.id.ll_speed_pitch_track));
        assertEquals(View.VISIBLE, shown(R.id.ll_video_pitch_value));
        // Choosing an original key alone only prompts for the new key, with a toast.
        clickKey(R.id.rv_video_original_pitch, 0);
        assertEquals("请选择新调", ShadowToast.getTextOfLatestToast());
        clickKey(R.id.rv_video_new_pitch, 2);
        // Exactly two pitch calls, in this order, follow the choice of the new key at index 2.
        assertEquals("[setPitch: 1.0, setPitch: 1.1126]", wlmediaLog("setPitch").toString());

        click(R.id.video_play_track);
        assertEquals(View.VISIBLE, shown(R.id.rl_alt_play_track));
        assertEquals(View.GONE, shown(R.id.sb_alt_play_speed));
        click(R.id.tv_track_two);
        // The shown WlMedia stub lists a single audio track after preparing, and picking the
        // second track gives a toast instead of a switch.
        assertEquals("该视频无示范", ShadowToast.getTextOfLatestToast());

        tap();
        // A second tap hides both bars and also the open speed, pitch and track panel.
        assertEquals(View.GONE, shown(R.id.ll_TOP_play_func));
        assertEquals(View.GONE, shown(R.id.ll_bottom_play_progress));
        assertEquals(View.GONE, shown(R.id.ll_speed_pitch_track));
    }
}
