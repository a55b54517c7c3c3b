/*
 * Plays one video file whose title and path arrive in the "intentData" extra, using a shared
 * WlMedia player drawn on a WlSurfaceView, with controls for seeking, speed, pitch and audio
 * track. Control runs from the surface's initSuccess callback, which applies the stored pitch and
 * speed and prepares the source, to onPrepared, which starts playback, and then to onTimeInfo,
 * which keeps the time label and seek bar current. The top and bottom bars and the speed/track and
 * pitch panels are shown and hidden through the isShow and isLLSpeedPitchTrack flags. Two grids
 * over the same twelve key names set pitch_i and pitch_j, which reach the player only once both
 * grids have a selection.
 */
package com.example.cursorspectrum.VideoPlayer;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.WlMediaInstance;
import com.example.cursorspectrum.utils.MathUtils;
import com.example.cursorspectrum.utils.PitchValueUtil;
import com.example.cursorspectrum.utils.RecycleViewUtils.RecyclerPitchAdapter;
import com.ywl5320.wlmedia.WlMedia;
import com.ywl5320.wlmedia.bean.WlMediaInfoBean;
import com.ywl5320.wlmedia.enums.WlComplete;
import com.ywl5320.wlmedia.enums.WlPlayModel;
import com.ywl5320.wlmedia.enums.WlSourceType;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;
import com.ywl5320.wlmedia.listener.WlOnVideoViewListener;
import com.ywl5320.wlmedia.log.WlLog;
import com.ywl5320.wlmedia.surface.WlSurfaceView;
import com.ywl5320.wlmedia.util.WlTimeUtil;

import java.util.Arrays;
import java.util.List;

public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "VideoPlayerActivity";

    private LinearLayout ll_bottom_play_progress, ll_TOP_play_func, ll_speed_pitch_track, ll_video_pitch_value;
    private SeekBar seekBar, sb_alt_play_speed;
    private TextView tvNowTime, tvTotalTime, tv_play_title, tv_alt_play_value, tv_track_one, tv_track_two;
    private TextView video_play_speed, video_play_pitch, video_play_track;
    private ImageView iv_video_play_status;
    private RelativeLayout rl_alt_play_track;
    private RecyclerPitchAdapter rv_pitch_original_adapter, rv_pitch_new_adapter;
    private RecyclerView rv_video_original_pitch, rv_video_new_pitch;

    /**
     * isShow records whether the top and bottom bars are visible, isLLSpeedPitchTrack whether the
     * speed/track or pitch panel is open, and isChanels whether the video was found to have more
     * than one audio track.
     */
    private Boolean isShow = false, isLLSpeedPitchTrack = false, isChanels = false;
    /**
     * Seek target computed from the progress bar; the pitch grids' click parameter of the same
     * name shadows it and leaves it unchanged.
     */
    private int position = 0;
    /**
     * Kept here so initSuccess can apply them before preparing, and so the speed panel can rebuild
     * its bar from speed_value.
     */
    private double speed_value = 1, pitch_value = 1;

    private WlSurfaceView WLSurface_view_player;
    private WlMedia wlMedia;
    private String video_title = null, video_path = null;
    /**
     * Indexes into mPitchList of the chosen original and new keys, handed to PitchValueUtil only
     * when both selection flags below are true.
     */
    private int pitch_i = 0, pitch_j = 0;
    private Boolean is_selected_pitch_original = false, is_selected_pitch_new = false, is_video_complete = false;
    /**
     * Twelve names shared by both pitch grids; a grid's click position is the index into this
     * list, so position 0 is "A".
     */
    private List<String> mPitchList = Arrays.asList("A", "#A/bB", "B", "C", "#C/bD", "D", "#D/bE", "E", "F", "#F/bG", "G", "bA/#G");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays; it
        // is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_video_player);
        // Keeps the screen on while the video plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Views must be bound before the title and the listeners below touch them.
        initUI();

        // Expects an IntentData under "intentData"; its getters are called with no null check, so
        // starting the activity without that extra fails here.
        IntentData videoData = getIntent().getParcelableExtra("intentData");
        video_title = videoData.getTitle();
        video_path = videoData.getPath();
        tv_play_title.setText(video_title);

        // The player comes from a shared WlMediaInstance holder, so settings made here stay on
        // that one instance.
        wlMedia = WlMediaInstance.getInstance().getWlMedia();
        wlMedia.setPlayModel(WlPlayModel.PLAYMODEL_AUDIO_VIDEO);
        WLSurface_view_player.setWlMedia(wlMedia);

        // With the encrypted-file source type, the player passes the data it reads to
        // decryptBuffer below before decoding it.
        wlMedia.setSourceType(WlSourceType.ENCRYPT_FILE);
        wlMedia.setUseSoundTouch(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Scales the video to the full display size in pixels.
        wlMedia.scaleVideo(width, height);

        wlMedia.setOnMediaInfoListener(new WlOnMediaInfoListener() {
            @Override
            public void onPrepared() {
                // A duration of 0 or less leaves the total time label unchanged.
                if (wlMedia.getDuration() > 0) {
                    tvTotalTime.setText(WlTimeUtil.secdsToDateFormat((int) Math.floor((wlMedia.getDuration()))));
                }
                wlMedia.start();
            }

            @Override
            public void onLoad(boolean load) {
                if (load) {
                    WlLog.d("加载中");
                } else {
                    WlLog.d("加载完成");
                }
            }

            @Override
            public void onPause(boolean pause) {

            }

            @Override
            public void onTimeInfo(double progress, double total) {
                WlLog.d("time is :" + progress);
                tvNowTime.setText(WlTimeUtil.secdsToDateFormat((int) Math.floor(progress)));
                if (wlMedia.getDuration() > 0) {
                    // Maps the current time onto the 0 to 100 bar: at 30 of 120 the bar reads
                    // 30*100/120 = 25, with integer division dropping fractions; the duration
                    // check keeps the divisor above zero.
                    seekBar.setProgress(((int) Math.floor(progress)) * 100 / (int) Math.floor((wlMedia.getDuration())));
                }
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onLoopPlay(int num) {

            }

            @Override
            public void onSeekFinish() {

            }

            @Override
            public void onComplete(WlComplete type, String msg) {
                WlLog.d("onComplete");
                // Pins the bar at its end and sets the completion flag, so the next tap on the
                // status icon takes the replay branch in onClick.
                seekBar.setProgress(100);
                is_video_complete = true;

                iv_video_play_status.setVisibility(View.VISIBLE);
                iv_video_play_status.setImageResource(R.mipmap.icon_video_replay);

            }

            @Override
            public byte[] decryptBuffer(byte[] buffer) {
                /*
                * 自定义更简单解密
                * */
                int size = buffer.length;
                // Each byte is XORed in place with one fixed constant and the same array is
                // returned; XOR with the same byte undoes itself, so content read this way must
                // have been stored with the same transform.
                for(int  i = 0; i<size; i++){
                    // 异或
                    buffer[i] ^= 0x58;
                }
                return buffer;
            }

            @Override
            public byte[] readBuffer(int size) {
                return new byte[0];
            }
        });

        //视频区域手势：左右滑动调进度，单击显示/隐藏控制栏，双击暂停
        WLSurface_view_player.setOnVideoViewListener(new WlOnVideoViewListener() {
            // Pitch and speed are set before setSource and prepared, so the stored values are
            // already on the player when the source is prepared; prepared leads to onPrepared,
            // which starts playback.
            @Override
            public void initSuccess() {
                //画面初始化成功，设置数据源并准备播放
                wlMedia.setPitch(pitch_value);
                wlMedia.setSpeed(speed_value);
                wlMedia.setSource(video_path);
                wlMedia.prepared();
            }

            @Override
            public void onSurfaceChange(int width, int height) {

            }

            @Override
            public void moveRight(double num, int finish) {

            }

            @Override
            public void moveLeft(double num, int finish) {

            }

            @Override
            public void moveX(double num, int finish) {
               // The finish code selects the step: 3 calls seekStart, 4 does nothing, and 5 seeks
               // to num when num is not negative.
               if(finish == 3) {
                   wlMedia.seekStart();
               } else if(finish == 4){

               } else if(finish == 5){

                   if(num>=0) {
                       wlMedia.seek(num);
                   }
               }
            }

            @Override
            public void onSingleClick() {
                if(!isShow){
                    ll_bottom_play_progress.setVisibility(View.VISIBLE);
                    ll_TOP_play_func.setVisibility(View.VISIBLE);
                    isShow = true;
                } else {
                    ll_bottom_play_progress.setVisibility(View.GONE);
                    ll_TOP_play_func.setVisibility(View.GONE);
                    isShow = false;
                }
                // A single tap also closes whichever speed, track or pitch panel is open.
                if(isLLSpeedPitchTrack){
                    ll_speed_pitch_track.setVisibility(View.GONE);
                    ll_video_pitch_value.setVisibility(View.GONE);
                    isLLSpeedPitchTrack = false;
                }
            }

            @Override
            public void onDoubleClick() {
                // Pauses and shows the pause icon; a later tap on that icon resumes playback
                // through onClick.
                wlMedia.pause();
                iv_video_play_status.setVisibility(View.VISIBLE);
                iv_video_play_status.setImageResource(R.mipmap.icon_video_pause);
            }
        });

        //播放进度条
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs when onTimeInfo sets the bar, since fromUser is not checked, so
                // position keeps following playback; at progress 25 with a duration of 120 it
                // becomes 30.
                position = (int) (wlMedia.getDuration() * progress / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Seeks to the position from the bar's last change, both when a drag starts and
                // when it ends.
                wlMedia.seek(position);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                wlMedia.seek(position);
            }
        });

        //倍速播放进度条
        sb_alt_play_speed.setMax(20);
        // With a maximum of 20 and a start of 10, each step is a tenth of normal speed and the
        // middle is 1.0x; onClick puts the bar back from speed_value*10, so a speed of 1.5 returns
        // the bar to 15.
        sb_alt_play_speed.setProgress(10);
        sb_alt_play_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //保留1位小数，最左端为0.1倍速（速度0会使播放停住）
                double this_value = MathUtils.div(Math.max(seekBar.getProgress(),1),10,1);
                // Moving the thumb only updates the label; the speed reaches the player in
                // onStopTrackingTouch.
                tv_alt_play_value.setText("倍速：X "+this_value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //保留1位小数，最左端为0.1倍速（速度0会使播放停住）
                double this_value = MathUtils.div(Math.max(seekBar.getProgress(),1),10,1);
                speed_value = this_value;
                tv_alt_play_value.setText("倍速：X "+this_value);
                wlMedia.setSpeed(speed_value);
            }
        });

        //recyclerView
        rv_video_original_pitch.setItemAnimator(new DefaultItemAnimator());
        // Four columns over the twelve names give three rows.
        rv_video_original_pitch.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        rv_pitch_original_adapter = new RecyclerPitchAdapter(this, mPitchList);
        rv_video_original_pitch.setAdapter(rv_pitch_original_adapter);
        rv_pitch_original_adapter.setOnClickListener(new RecyclerPitchAdapter.OnItemClickListener() {
            @Override
            public void ItemClickListener(View view, int position) {
                // Highlights the tapped key, redraws the grid and records the index as the
                // original key; the new-key grid below repeats these steps for pitch_j.
                rv_pitch_original_adapter.setThisPosition(position);
                rv_pitch_original_adapter.notifyDataSetChanged();
                is_selected_pitch_original = true;
                pitch_i = position;
                set_pitch_value();
            }

            @Override
            public void ItemLongClickListener(View view, int position) {

            }
        });

        //recyclerView
        rv_video_new_pitch.setItemAnimator(new DefaultItemAnimator());
        rv_video_new_pitch.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        rv_pitch_new_adapter = new RecyclerPitchAdapter(this, mPitchList);
        rv_video_new_pitch.setAdapter(rv_pitch_new_adapter);
        rv_pitch_new_adapter.setOnClickListener(new RecyclerPitchAdapter.OnItemClickListener() {
            @Override
            public void ItemClickListener(View view, int position) {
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

        // The activity's onClick tells these six views apart by id.
        iv_video_play_status.setOnClickListener(this);
        video_play_speed.setOnClickListener(this);
        video_play_pitch.setOnClickListener(this);
        video_play_track.setOnClickListener(this);
        tv_track_one.setOnClickListener(this);
        tv_track_two.setOnClickListener(this);

    }

    /**
     * Binds every view field from activity_video_player; onCreate calls it right after
     * setContentView and before anything else uses the fields.
     */
    private void initUI() {
        WLSurface_view_player = findViewById(R.id.WLSurface_view_player);
        ll_bottom_play_progress = findViewById(R.id.ll_bottom_play_progress);
        ll_TOP_play_func = findViewById(R.id.ll_TOP_play_func);
        ll_speed_pitch_track = findViewById(R.id.ll_speed_pitch_track);
        ll_video_pitch_value = findViewById(R.id.ll_video_pitch_value);
        tv_play_title = findViewById(R.id.tv_play_title);
        tvNowTime = findViewById(R.id.tv_now_time);
        tvTotalTime = findViewById(R.id.tv_total_time);
        seekBar = findViewById(R.id.seek_bar);
        video_play_speed = findViewById(R.id.video_play_speed);
        video_play_pitch = findViewById(R.id.video_play_pitch);
        video_play_track = findViewById(R.id.video_play_track);

        sb_alt_play_speed = findViewById(R.id.sb_alt_play_speed);
        rl_alt_play_track = findViewById(R.id.rl_alt_play_track);
        tv_alt_play_value = findViewById(R.id.tv_alt_play_value);
        tv_track_one = findViewById(R.id.tv_track_one);
        tv_track_two = findViewById(R.id.tv_track_two);
        rv_video_original_pitch = findViewById(R.id.rv_video_original_pitch);
        rv_video_new_pitch = findViewById(R.id.rv_video_new_pitch);
        iv_video_play_status = findViewById(R.id.iv_video_play_status);

        // All panels and the status icon start hidden; single taps on the video and the buttons in
        // onClick reveal them.
        ll_bottom_play_progress.setVisibility(View.GONE);
        ll_TOP_play_func.setVisibility(View.GONE);
        ll_speed_pitch_track.setVisibility(View.GONE);
        ll_video_pitch_value.setVisibility(View.GONE);
        iv_video_play_status.setVisibility(View.GONE);

        // Track one starts highlighted, matching the colours onClick sets when the first track is
        // chosen.
        tv_track_one.setTextColor(getResources().getColor(R.color.color_ec4c48));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases the shared player and detaches it from the surface after the default back
        // handling has run.
        wlMedia.release();
        WLSurface_view_player.updateWlMedia(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_video_play_status:
                // After completion the icon shows replay, and a tap clears the flag and calls
                // next; after a pause a tap calls resume. Either way the icon switches to play and
                // is hidden 3000 ms later.
                if(is_video_complete){
                    iv_video_play_status.setImageResource(R.mipmap.icon_video_play);
                    iv_video_play_status.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iv_video_play_status.setVisibility(View.GONE);
                        }
                    },3000);
                    is_video_complete= false;
                    wlMedia.next();
                } else {
                    iv_video_play_status.setImageResource(R.mipmap.icon_video_play);
                    iv_video_play_status.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iv_video_play_status.setVisibility(View.GONE);
                        }
                    },3000);
                    wlMedia.resume();
                }
                break;
            case R.id.video_play_speed:
                // Reopens the speed panel with its bar and label rebuilt from speed_value, sends
                // that speed again, and hides the pitch panel and the track row.
                tv_alt_play_value.setText("倍速：X "+speed_value);
                wlMedia.setSpeed(speed_value);
                sb_alt_play_speed.setProgress((int)(speed_value*10));
                ll_video_pitch_value.setVisibility(View.GONE);
                ll_speed_pitch_track.setVisibility(View.VISIBLE);tv_alt_play_value.setVisibility(View.VISIBLE);sb_alt_play_speed.setVisibility(View.VISIBLE);
                rl_alt_play_track.setVisibility(View.GONE);
                isLLSpeedPitchTrack = true;
                break;
            case R.id.video_play_pitch:
                ll_speed_pitch_track.setVisibility(View.GONE);
                ll_video_pitch_value.setVisibility(View.VISIBLE);
                isLLSpeedPitchTrack = true;
                break;
            case R.id.video_play_track:
                // Counts the audio tracks before the track row is shown, so the two track buttons
                // know whether switching is allowed.
                getAudioChannels(view);
                ll_video_pitch_value.setVisibility(View.GONE);
                ll_speed_pitch_track.setVisibility(View.VISIBLE);
                tv_alt_play_value.setVisibility(View.GONE);sb_alt_play_speed.setVisibility(View.GONE);
                rl_alt_play_track.setVisibility(View.VISIBLE);
                isLLSpeedPitchTrack = true;
                break;
            case R.id.tv_track_one:
                // Switching needs more than one audio track; the chosen button turns red and the
                // other turns white.
                if(isChanels) {
                    tv_track_one.setTextColor(getResources().getColor(R.color.color_ec4c48));
                    tv_track_two.setTextColor(getResources().getColor(R.color.color_white));
                    wlMedia.setAudioTrack(0);
                } else {
                    // With a single audio track either button only shows a toast.
                    Toast.makeText(this,"该视频无示范",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_track_two:
                if(isChanels) {
                    tv_track_one.setTextColor(getResources().getColor(R.color.color_white));
                    tv_track_two.setTextColor(getResources().getColor(R.color.color_ec4c48));
                    wlMedia.setAudioTrack(1);
                } else  {
                    Toast.makeText(this,"该视频无示范",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    public void getAudioChannels(View view) {
        // Only a count above one sets isChanels, and nothing sets it back to false, so once set it
        // stays true for this activity.
        WlMediaInfoBean[] wlMediaInfoBeans = wlMedia.getAudioTracks();
        System.out.println("channel_list.length:"+wlMediaInfoBeans.length);
        if(wlMediaInfoBeans.length > 1) {
            isChanels = true;
        }
    }

    //视频实时调音
    private void set_pitch_value(){
        // The pitch is applied only when both grids have a selection; otherwise a toast names the
        // missing choice. After both are set, each later tap in either grid applies the pitch
        // again.
        if(is_selected_pitch_original && is_selected_pitch_new){
            PitchValueUtil pitchUtil = new PitchValueUtil();
            wlMedia.setPitch(pitchUtil.getPitchValue(pitch_i,pitch_j));
        } else if(!is_selected_pitch_original && is_selected_pitch_new) {
            Toast.makeText(getApplicationContext(), "请选择原调", Toast.LENGTH_SHORT).show();
        } else if(!is_selected_pitch_new && is_selected_pitch_original) {
            Toast.makeText(getApplicationContext(), "请选择新调", Toast.LENGTH_SHORT).show();
        } else if(!is_selected_pitch_original && !is_selected_pitch_new) {
            Toast.makeText(getApplicationContext(), "请选择原调和新调", Toast.LENGTH_SHORT).show();
        }
    }
}
