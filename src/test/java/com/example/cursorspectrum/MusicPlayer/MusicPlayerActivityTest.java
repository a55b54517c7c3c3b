/*
 * Robolectric tests of the music player on a fixed small screen, playing a ten-second WAV passed
 * in as IntentData. The tests drive the main looper's clock by hand and read the shown times, the
 * seek bar and the static musicStatus. The audio library's calls are checked through the log lines
 * tagged "wlmedia": setSpeed and setPitch entries are counted and their values compared. The tests
 * cover seeking, pausing, resuming and replaying, the speed steps and their limits, and the pitch
 * chosen from two key grids and kept across a replay.
 */
package com.example.cursorspectrum.MusicPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import host.PhoneHost;

/**
 * A fixed screen size gives the RecyclerView grids a definite layout, so view holders exist for
 * the positions that clickKey clicks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MusicPlayerActivityTest {

    private MusicPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        PhoneHost.install(RuntimeEnvironment.getApplication());
        // Ten seconds at 100 bytes a second makes 1000 data bytes.
        File song = TestHost.wav(new File(Environment.getExternalStorageDirectory(), "CursorSpectrum/music/song.wav"), 10);
        Intent intent = new Intent().putExtra("intentData", new IntentData("歌曲一", song.getPath()));
        activity = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        // The total time shows only after the player has read the duration, so every test starts
        // from a known length.
        TestHost.waitUntil(() -> text(R.id.tv_totaltime).equals("00:10"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The grid is laid out first with a 20 ms idle; without that, findViewHolderForAdapterPosition
     * can return null.
     */
    private void clickKey(int gridId, int index) {
        RecyclerView grid = activity.findViewById(gridId);
        idle(20);
        grid.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /** The player's clock ticks every 250 ms from its start, so a check waits a bit past the whole second. */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<String> wlmediaLog(String prefix) {
        // Returns the messages logged under the "wlmedia" tag that start with the prefix, in the
        // order they were logged.
        return ShadowLog.getLogsForTag("wlmedia").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void playsWithTimesSeekPauseResumeAndReplay() throws Exception {
        assertEquals("歌曲一", text(R.id.tv_title));
        // 3.5 s of looper time shows 00:03, and the seek bar follows the whole seconds: 3 s of 10
        // s gives 30.
        idle(3500);
        assertEquals("00:03", text(R.id.tv_nowtime));
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.seek_bar)).getProgress());

        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // Setting 70 and then ending the touch seeks to 7 s, so 1.5 s later the time reads 00:08.
        seekBar.setProgress(70);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(1500);
        assertEquals("00:08", text(R.id.tv_nowtime));

        click(R.id.iv_status);
        assertEquals(MusicPlayerActivity.PLAY_STATUS_PAUSE, MusicPlayerActivity.musicStatus);
        // While paused, five seconds of looper time must not move the shown time.
        idle(5000);
        assertEquals("00:08", text(R.id.tv_nowtime));
        click(R.id.iv_status);
        assertEquals(MusicPlayerActivity.PLAY_STATUS_PLAYING, MusicPlayerActivity.musicStatus);
        // Resumed from 8 s, three seconds reach the 10 s end, and the status turns to replay.
        idle(3000);
        assertEquals("00:10", text(R.id.tv_nowtime));
        assertEquals(MusicPlayerActivity.PLAY_STATUS_REPLAY, MusicPlayerActivity.musicStatus);

        click(R.id.iv_status);
        assertEquals(MusicPlayerActivity.PLAY_STATUS_PLAYING, MusicPlayerActivity.musicStatus);
        // A replay applies the speed again, so there are two setSpeed lines: one from the first
        // start and one from the replay.
        TestHost.waitUntil(() -> wlmediaLog("setSpeed").size() == 2);
        idle(1500);
        assertEquals("00:01", text(R.id.tv_nowtime));
    }

    @Test
    public void speedStepsWithinBoundsWithToastsAtTheEnds() {
        // Starting from 1.0 in steps of 0.05, 20 presses reach 2.0; the progress bar shows speed
        // divided by 0.05, that is 40.
        for (int i = 0; i < 20; i++) {
            click(R.id.tv_speed_add);
        }
        assertEquals("2.0", text(R.id.tv_bar_speed));
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progress_bar_speed)).getProgress());
        click(R.id.tv_speed_add);
        assertEquals("已调至最大值", ShadowToast.getTextOfLatestToast());
        assertEquals("2.0", text(R.id.tv_bar_speed));

        click(R.id.tv_speed_reduce);
        assertEquals("1.95", text(R.id.tv_bar_speed));
        // From 1.95, 38 more steps down reach 0.05, the minimum.
        for (int i = 0; i < 38; i++) {
            click(R.id.tv_speed_reduce);
        }
        assertEquals("0.05", text(R.id.tv_bar_speed));
        ShadowToast.reset();
        click(R.id.tv_speed_reduce);
        assertEquals("已调至最小值", ShadowToast.getTextOfLatestToast());
        List<String> speeds = wlmediaLog("setSpeed");
        // 60 setSpeed lines are 1 from the start, 20 up and 39 down; the two presses at the limits
        // only toast.
        assertEquals(60, speeds.size());
        // The speed is passed as a float, so widening 0.05f to double prints as
        // 0.05000000074505806, not 0.05.
        assertEquals("setSpeed: " + (double) 0.05f, speeds.get(59));
    }

    @Test
    public void pitchNeedsBothKeysThenGoesByTheIntervalAndOutlastsAReplay() throws Exception {
        // A new key without an original key only toasts, so the log holds just the 1.0 set at
        // start.
        clickKey(R.id.rv_new_pitch, 0);
        assertEquals("请选择原调", ShadowToast.getTextOfLatestToast());
        assertEquals("[setPitch: 1.0]", wlmediaLog("setPitch").toString());
        clickKey(R.id.rv_original_pitch, 10);
        clickKey(R.id.rv_new_pitch, 4);
        // The two key presses add two setPitch entries, the last one being 0.6622.
        assertEquals("[setPitch: 1.0, setPitch: 1.1126, setPitch: 0.6622]", wlmediaLog("setPitch").toString());

        // a replay keeps the chosen keys
        idle(11000);
        click(R.id.iv_status);
        TestHost.waitUntil(() -> wlmediaLog("setPitch").size() == 4);
        assertEquals("setPitch: 0.6622", wlmediaLog("setPitch").get(3));
    }
}
