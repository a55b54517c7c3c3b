/*
 * Plays one audio file, whose path and title arrive in the parcelable "intentData" extra, through
 * a WlMedia player in audio-only mode with SoundTouch on, and lets the user pause, seek, change
 * speed and transpose. Two six-column grids of the same twelve note names pick an original and a
 * new key. Once both are chosen, their indices go to PitchValueUtil and the result becomes the
 * player's pitch. Two buttons move the speed in 0.05 steps. Player callbacks update the time
 * labels and seek bar, while the static musicStatus records the play state that the status button
 * reads to choose its next action.
 */
package com.example.cursorspectrum.MusicPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.utils.PitchValueUtil;
import com.example.cursorspectrum.utils.RecycleViewUtils.RecyclerPitchAdapter;
import com.ywl5320.wlmedia.WlMedia;
import com.ywl5320.wlmedia.enums.WlComplete;
import com.ywl5320.wlmedia.enums.WlPlayModel;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;
import com.ywl5320.wlmedia.log.WlLog;
import com.ywl5320.wlmedia.util.WlTimeUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;


public class MusicPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int PLAY_STATUS_START = -1;
    public static final int PLAY_STATUS_PLAYING = 0;
    public static final int PLAY_STATUS_PAUSE = 1;
    public static final int PLAY_STATUS_REPLAY = 2;
    /**
     * Static, so one value is shared by every instance of this activity and outlives it. onCreate
     * sets PLAYING, onComplete sets REPLAY, onDestroy sets PAUSE, and onClick moves between them.
     */
    public static int musicStatus = PLAY_STATUS_START;
    private ImageView ivCenter;
    private ImageView ivBg;
    private TextView tvNowTime;
    private TextView tvTotalTime;
    private TextView tv_title;
    private ImageView ivStatus;
    private String music_path;
    private String music_title;
    private WlMedia wlMedia;
    private ProgressBar progress_bar_speed;
    private TextView tv_Bar_speed;
    private TextView tv_speed_reduce;
    private TextView tv_speed_add;
    private SeekBar seekBar;

    /**
     * Indices into mPitchList of the chosen original and new key. They only count once the
     * matching is_selected flag is true.
     */
    private int pitch_i = 0;
    private int pitch_j = 0;
    private Boolean is_selected_pitch_original=false;
    private Boolean is_selected_pitch_new=false;
    private RecyclerView rv_original_pitch;
    private RecyclerView rv_new_pitch;
    /**
     * Twelve names in semitone order starting from A. Both grids use this one list, so a grid
     * position is the index passed on to PitchValueUtil.
     */
    private List<String> mPitchList = Arrays.asList("A", "#A/bB", "B", "C", "#C/bD", "D","#D/bE", "E", "F", "#F/bG", "G","bA/#G");
    /**
     * Seek target, recomputed from the seek bar on each progress change and sent to the player
     * when a touch starts or ends.
     */
    private int position=0;
    private RecyclerPitchAdapter rv_pitch_original_adapter;
    private RecyclerPitchAdapter rv_pitch_new_adapter;

    /**
     * Kept in fields so onPrepared can apply the current speed and pitch each time the source is
     * prepared, including after start().
     */
    private double pitch_value=1.0;
    private float speed_value=1.0f;
    private int pitch_progress=20;
    private int speed_progress=20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        //获取Intent中的传值数据
        Intent intent = getIntent();
        // The launching code must put an IntentData under "intentData". Path and title are read
        // once here and reused by start() and setTitle.
        IntentData receivedData = intent.getParcelableExtra("intentData");
        music_path = receivedData.getPath();
        music_title = receivedData.getTitle();
        initUI();
        //豆腐块原调
        this.rv_original_pitch.setItemAnimator(new DefaultItemAnimator());
        //瀑布流 垂直，6列
        this.rv_original_pitch.setLayoutManager(new StaggeredGridLayoutManager(6,StaggeredGridLayoutManager.VERTICAL));
        rv_pitch_original_adapter = new RecyclerPitchAdapter(this, mPitchList);
        //设置adapter
        rv_original_pitch.setAdapter(rv_pitch_original_adapter);
        //adapter点击事件判断
        rv_pitch_original_adapter.setOnClickListener(new RecyclerPitchAdapter.OnItemClickListener() {
            @Override
            public void ItemClickListener(View view, int position) {
                //将全局position设置为注入的position
                rv_pitch_original_adapter.setThisPosition(position);
                // Rebinds all cells so the adapter can redraw every one against the newly set
                // position, not just the cell that was tapped.
                rv_pitch_original_adapter.notifyDataSetChanged();
                is_selected_pitch_original = true;
                pitch_i = position;
                // Applies a pitch only when both grids have a selection; otherwise it shows a
                // toast asking for the missing key.
                set_pitch_value();
            }
            @Override
            public void ItemLongClickListener(View view, int position) {

            }
        });
        //豆腐块新调
        this.rv_new_pitch.setItemAnimator(new DefaultItemAnimator());
        //瀑布流 垂直，6列
        this.rv_new_pitch.setLayoutManager(new StaggeredGridLayoutManager(6,StaggeredGridLayoutManager.VERTICAL));
        rv_pitch_new_adapter = new RecyclerPitchAdapter(this, mPitchList);
        //设置adapter
        rv_new_pitch.setAdapter(rv_pitch_new_adapter);
        //adapter点击事件判断
        rv_pitch_new_adapter.setOnClickListener(new RecyclerPitchAdapter.OnItemClickListener() {
            @Override
            public void ItemClickListener(View view, int position) {
                //将全局position设置为注入的position
                rv_pitch_new_adapter.setThisPosition(position);
                rv_pitch_new_adapter.notifyDataSetChanged();
                is_selected_pitch_new = true;
                pitch_j = position;
                set_pitch_value();
            }

            @Override
            public void ItemLongClickListener(View view, int position) {

            }
        });
        ivStatus.setOnClickListener(this);
        this.tv_speed_reduce.setOnClickListener(this);
        this.tv_speed_add.setOnClickListener(this);
        System.out.println(music_path);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                //通过拖动进度条改变时长
                position = (int) (wlMedia.getDuration() * progress / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //通过拖动进度条改变时长
                wlMedia.seek(position);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //通过拖动进度条改变时长
                wlMedia.seek(position);
            }
        });

        // Mode, source, volume and SoundTouch are all set before prepared() at the end of
        // onCreate. onPrepared then applies speed and pitch and calls start().
        wlMedia = new WlMedia();
        wlMedia.setPlayModel(WlPlayModel.PLAYMODEL_ONLY_AUDIO);
        wlMedia.setSource(music_path);
        wlMedia.setVolume(100);
        wlMedia.setUseSoundTouch(true);
        wlMedia.setOnMediaInfoListener(new WlOnMediaInfoListener() {
            @Override
            public void onPrepared() {
                wlMedia.setSpeed(speed_value);
                wlMedia.setPitch(pitch_value);
                // Shows the total only for a positive duration; the floor drops the fractional
                // seconds before formatting.
                if(wlMedia.getDuration() > 0)
                {
                    tvTotalTime.setText(WlTimeUtil.secdsToDateFormat(((int)Math.floor(wlMedia.getDuration()))));
                }
                wlMedia.start();
            }

            @Override
            public void onLoad(boolean load) {
                if(load)
                {
                    WlLog.d("加载中");
                }else
                {
                    WlLog.d("加载完成");
                }
            }

            @Override
            public void onPause(boolean pause) {

            }

            @Override
            public void onTimeInfo(double currentTime, double total) {
                tvNowTime.setText(WlTimeUtil.secdsToDateFormat(((int)Math.floor(currentTime))));
                if(wlMedia.getDuration() > 0)
                {
                    // Integer percent of elapsed time. Example: 45 of 180 seconds gives 45*100/180
                    // = 25. The guard skips the update while the duration is still 0.
                    seekBar.setProgress(((int)Math.floor(currentTime))*100/((int)Math.floor(wlMedia.getDuration())));
                }
            }

            @Override
            public void onError(int code, String msg) {
            }


            @Override
            public void onComplete(WlComplete complete, String msg) {
                // Shows the play icon and sets REPLAY, so the next status click takes the replay
                // branch in onClick.
                ivStatus.setImageResource(R.drawable.play_selector);
                //播放结束，下次点击时重新播放
                musicStatus = PLAY_STATUS_REPLAY;
            }

            @Override
            public void onLoopPlay(int loop) {

            }

            @Override
            public void onSeekFinish() {

            }

            @Override
            public byte[] readBuffer(int bufferSize) {
                return new byte[0];
            }

            @Override
            public byte[] decryptBuffer(byte[] bufferData) {
                return new byte[0];
            }
        });
        wlMedia.prepared();
        // The pause icon and PLAYING state are set right after prepared(), not in onPrepared, so a
        // first click is treated as a pause.
        ivStatus.setImageResource(R.drawable.pause_selector);
        musicStatus = PLAY_STATUS_PLAYING;
        setTitle(music_title);
    }

    private void initUI() {
        tv_title = findViewById(R.id.tv_title);
        tvNowTime = findViewById(R.id.tv_nowtime);
        tvTotalTime = findViewById(R.id.tv_totaltime);
        seekBar = findViewById(R.id.seek_bar);
        ivStatus = findViewById(R.id.iv_status);
        ivCenter = findViewById(R.id.iv_center);
        ivBg = findViewById(R.id.iv_bg);
        progress_bar_speed = findViewById(R.id.progress_bar_speed);
        tv_Bar_speed = findViewById(R.id.tv_bar_speed);
        tv_speed_reduce = findViewById(R.id.tv_speed_reduce);
        tv_speed_add = findViewById(R.id.tv_speed_add);
        rv_original_pitch = findViewById(R.id.rv_original_pitch);
        rv_new_pitch = findViewById(R.id.rv_new_pitch);
    }

    @Override
    public void onClick(View v) {
        // Only the status icon and the two speed labels register this listener. The pitch grids
        // use their own adapter listeners.
        switch (v.getId()) {
            case R.id.iv_status:
                if (musicStatus == PLAY_STATUS_PLAYING) {
                    musicStatus = PLAY_STATUS_PAUSE;
                    //暂停
                    ivStatus.setImageResource(R.drawable.play_selector);
                    pause();
                } else if (musicStatus == PLAY_STATUS_PAUSE) {
                    musicStatus = PLAY_STATUS_PLAYING;
                    ivStatus.setImageResource(R.drawable.pause_selector);
                    resume();
                } else if (musicStatus == PLAY_STATUS_START) {
                    musicStatus = PLAY_STATUS_PLAYING;
                    ivStatus.setImageResource(R.drawable.pause_selector);
                    start();
                }else if (musicStatus == PLAY_STATUS_REPLAY){
                    musicStatus = PLAY_STATUS_PLAYING;
                    ivStatus.setImageResource(R.drawable.pause_selector);
                    // After completion, a click resets the state and icon and calls next() on the
                    // player instead of preparing the source again.
                    wlMedia.next();
                }
                break;
            case R.id.tv_speed_reduce:
                speed_reduce();
                break;
            case R.id.tv_speed_add:
                speed_add();
                break;
        }
    }

    private void speed_reduce() {
        // speed_progress starts at 20 and is kept within 1 to 40, one step per 0.05 of speed. That
        // makes the reachable speed range 0.05 to 2.00, with 1.00 in the middle; 0.0 would stop playback.
        if (speed_progress>1){
            // Float steps of 0.05 drift. Subtracting is followed by rounding to two decimals, so
            // the shown label stays at values like 0.95.
            speed_value = speed_value - 0.05f;
            speed_progress -= 1;
            // new BigDecimal(float) keeps the exact binary value of the float. Rounding it HALF_UP
            // at scale 2 snaps something like 0.9499999 back to 0.95 before it is shown and sent
            // to the player.
            speed_value = new BigDecimal(speed_value).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
            System.out.println("pitch value" + speed_value);
            progress_bar_speed.setProgress(speed_progress);
            tv_Bar_speed.setText(""+speed_value);
            change_speed(speed_value);
        }else {
            Toast.makeText(this, "已调至最小值", Toast.LENGTH_LONG).show();
        }
    }

    private void speed_add() {
        // Upper bound mirrors the lower one: from 20 at speed 1.00, twenty steps up reach 40 and
        // 2.00.
        if (speed_progress< 40) {
            speed_value = speed_value + 0.05f;
            speed_progress += 1;
            speed_value = new BigDecimal(speed_value).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
            System.out.println("pitch value" + speed_value);
            progress_bar_speed.setProgress(speed_progress);
            tv_Bar_speed.setText(""+speed_value);
            change_speed(speed_value);
        }else {
            Toast.makeText(this, "已调至最大值", Toast.LENGTH_LONG).show();
        }
    }
    private void set_pitch_value(){
        // Reselecting either key later recomputes the pitch from the latest pitch_i and pitch_j,
        // because both flags stay true once set.
        if(is_selected_pitch_original && is_selected_pitch_new){
            PitchValueUtil pitchValueUtil = new PitchValueUtil();
            pitch_value = pitchValueUtil.getPitchValue(pitch_i,pitch_j);
            wlMedia.setPitch(pitch_value);
        } else if (!is_selected_pitch_original && is_selected_pitch_new) {
            Toast.makeText(getApplicationContext(), "请选择原调", Toast.LENGTH_SHORT).show();
        } else if (!is_selected_pitch_new && is_selected_pitch_original) {
            Toast.makeText(getApplicationContext(), "请选择新调", Toast.LENGTH_SHORT).show();
        } else if (!is_selected_pitch_original && !is_selected_pitch_new) {
            Toast.makeText(getApplicationContext(), "请选择原调和新调", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The float speed from the buttons is widened to double for the player.
     */
    public void change_speed(double speed){
        wlMedia.setSpeed(speed);
    }
    public void change_pitch(float pitch){
        wlMedia.setPitch(pitch);
    }
    /**
     * Sets the source again and prepares it. onPrepared then reapplies the stored speed and pitch
     * and starts playback.
     */
    public void start()
    {
        wlMedia.setSource(music_path);
        wlMedia.prepared();
    }

    public void pause()
    {
        wlMedia.pause();
    }

    public void resume()
    {
        wlMedia.resume();
    }

    public void stop()
    {
        wlMedia.stop();
    }

    /**
     * Takes a String, so it overloads Activity's setTitle(CharSequence) rather than overriding it.
     * The call in onCreate writes only to tv_title. The null check covers calls made before initUI
     * has found the view.
     */
    public void setTitle(String title)
    {
        if(tv_title != null)
        {
            tv_title.setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because musicStatus is static, PAUSE stays set after this activity is gone. The player
        // is stopped after the icon update.
        musicStatus = PLAY_STATUS_PAUSE;
        ivStatus.setImageResource(R.drawable.play_selector);
        wlMedia.stop();
    }
}
