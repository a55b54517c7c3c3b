/*
 * Plays an accompaniment track beside a score image and lets the user change its speed and key.
 * onCreate reads the score path, title and music path from the Parcelable "intentData" extra,
 * shows the image, builds two 12-key grids and sets up a WlMedia player in audio-only mode with
 * SoundTouch. The play button moves the static musicStatus through START, PLAYING, PAUSE and
 * REPLAY, while the player's listener starts playback once prepared, moves the seek bar and marks
 * REPLAY on completion. Speed and key are kept in fields, sent to the player at once and sent
 * again on every prepare.
 */
package com.example.cursorspectrum.HaveSpectrumPlayer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.GlobalVariable.MyApplication;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.SQLiteUtils.UtilDao;
import com.example.cursorspectrum.utils.ListViewDialog;
import com.example.cursorspectrum.utils.PitchValueUtil;
import com.example.cursorspectrum.utils.RecycleViewUtils.RecyclerPitchAdapter;
import com.ywl5320.wlmedia.WlMedia;
import com.ywl5320.wlmedia.enums.WlComplete;
import com.ywl5320.wlmedia.enums.WlPlayModel;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;
import com.ywl5320.wlmedia.log.WlLog;
import com.ywl5320.wlmedia.util.WlTimeUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class HaveSpectrumPlayActivity  extends AppCompatActivity implements View.OnClickListener {

    //控件等
    private WlMedia wlMedia;

    private String music_path;
    /**
     * These four values drive the play button in onClick: START prepares the track, PLAYING
     * pauses, PAUSE resumes and REPLAY, set by onComplete, calls next().
     */
    public static final int PLAY_STATUS_START = -1;
    public static final int PLAY_STATUS_PLAYING = 0;
    public static final int PLAY_STATUS_PAUSE = 1;
    public static final int PLAY_STATUS_REPLAY = 2;//播放结束
    /**
     * This field is static, so its state is shared by every instance of this activity and is still
     * there when the next one opens. onDestroy sets it back to START, so a new instance opened with
     * an empty music path starts in START, and its first tap calls start().
     */
    public static int musicStatus = PLAY_STATUS_START;

    private TextView tvNowTime;
    private TextView tvTotalTime;
    private SeekBar seekBar;
    private ImageView ivStatus;

    private ImageView iv_qupu_image_view;
    private TextView tv_title;
    private ProgressBar progress_bar_speed;
    private TextView tv_Bar_speed;
    private TextView tv_speed_reduce;
    private TextView tv_speed_add;

    private RecyclerView rv_original_pitch;
    private RecyclerView rv_new_pitch;
    private RecyclerPitchAdapter rv_pitch_original_adapter;
    private RecyclerPitchAdapter rv_pitch_new_adapter;

    private LinearLayout ll_pitch_view_setting;

    private TextView tv_select_music;
    private TextView tv_collect_music;

    private String qupu_title;
    private int position;
    /**
     * Holds the last pitch computed from the two key grids, so onPrepared can apply it again to a
     * newly chosen track.
     */
    private double pitch_value = 1.0;//音调调整
    private float speed_value = 1.0f;//速度调整


    /**
     * Both progress values start at 20, in the middle of 0..40. Each step of 1 is 0.05 of speed,
     * so 20 means 1.0, 1 (the lowest speed step) means 0.05 and 40 means 2.0.
     */
    private int pitch_progress=20;
    private int speed_progress=20;

    /**
     * Indexes into mPitchList for the original key (pitch_i) and the new key (pitch_j), each
     * 0..11, set by the two grids' click listeners.
     */
    private int pitch_i = 0;
    private int pitch_j = 0;

    private String qupu_path;
    /**
     * Each flag turns true on the first tap in its grid and is never cleared, so once both are set
     * every later tap recomputes the pitch.
     */
    private Boolean is_selected_pitch_original = false;
    private Boolean is_selected_pitch_new = false;

    /**
     * Both grids share this list of 12 key names starting at A, so the same index means the same
     * key in either grid.
     */
    private List<String> mPitchList = Arrays.asList("A", "#A/bB", "B", "C", "#C/bD","D","#D/bE","E","F","#F/bG","G","bA/#G");

    private GestureDetector gestureDetector;

    /**
     * Obtained from the application object in DbUtil, which onCreate calls before anything else;
     * the collect button writes through it.
     */
    private UtilDao dbCourser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_spectrum_play);
        // The DAO is fetched first so it is ready before any click listener can fire.
        DbUtil();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        Intent intent = getIntent();
        // The score image path, title and music path all come from this one Parcelable; getNum is
        // used as the music path.
        IntentData intentData = intent.getParcelableExtra("intentData");
        qupu_path = intentData.getPath();
        qupu_title = intentData.getTitle();
        System.out.println("打印："+qupu_path);
        music_path = intentData.getNum();
        System.out.println("打印music_path："+music_path);

        //绑定各类控件与xml的ImageView
        initUI();
        // With a String argument this resolves to the overload below, so it sets the tv_title
        // text, not the window title.
        setTitle(qupu_title);

        //展示
        Bitmap bm = getLocalBitmap(qupu_path);
        // When the file cannot be read, getLocalBitmap returns null and the view is left without
        // an image.
        iv_qupu_image_view.setImageBitmap(bm);

        //音调
        rv_original_pitch.setItemAnimator(new DefaultItemAnimator());
        // Six columns, so the 12 keys fill two rows.
        rv_original_pitch.setLayoutManager(new StaggeredGridLayoutManager(6,StaggeredGridLayoutManager.VERTICAL));
        rv_pitch_original_adapter = new RecyclerPitchAdapter(this,mPitchList);
        rv_original_pitch .setAdapter(rv_pitch_original_adapter);
        rv_pitch_original_adapter.setOnClickListener(new RecyclerPitchAdapter.OnItemClickListener() {
            @Override
            public void ItemClickListener(View view, int position) {
                // The tapped position is handed to the adapter and every item is redrawn, so the
                // mark moves to the new key.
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

        rv_new_pitch.setItemAnimator(new DefaultItemAnimator());
        rv_new_pitch.setLayoutManager(new StaggeredGridLayoutManager(6,StaggeredGridLayoutManager.VERTICAL));
        rv_pitch_new_adapter = new RecyclerPitchAdapter(this,mPitchList);
        rv_new_pitch.setAdapter(rv_pitch_new_adapter);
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

        ivStatus.setOnClickListener(this);
        tv_speed_reduce.setOnClickListener(this);
        tv_speed_add.setOnClickListener(this);
        tv_select_music.setOnClickListener(this);
        tv_collect_music.setOnClickListener(this);

        //进度条
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // 百分比转换成播放位置
                position = (int) (wlMedia.getDuration() * i / (double) 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 触发了SeekBar的拖动事件
                wlMedia.seek(position);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 停止拖动SeekBar事件
                wlMedia.seek(position);
            }
        });

        wlMedia = new WlMedia();
        wlMedia.setPlayModel(WlPlayModel.PLAYMODEL_ONLY_AUDIO);//设置为音频播放模式
        wlMedia.setVolume(100);//设置音量
        // Speed and pitch changes below depend on SoundTouch being on.
        wlMedia.setUseSoundTouch(true);//使用需SoundTouch才能调节音调和语速
        wlMedia.setOnMediaInfoListener(new WlOnMediaInfoListener() {
            @Override
            public void onPrepared() {
                // Speed and pitch are applied again on every prepare, so a new track keeps the
                // current speed and key.
                wlMedia.setSpeed(speed_value);
                wlMedia.setPitch(pitch_value);
                // Total time is shown in whole seconds, floored, and only when the duration is
                // positive.
                if (wlMedia.getDuration() > 0) {
                    tvTotalTime.setText(WlTimeUtil.secdsToDateFormat((int) Math.floor(wlMedia.getDuration())));
                }
                // Preparing a source always leads straight into playback here, which is why every
                // caller of prepared() also sets musicStatus to PLAYING.
                wlMedia.start();
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onPause(boolean pause) {
            }

            @Override
            public void onSeekFinish() {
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
            public void onComplete(WlComplete type, String url) {
                ivStatus.setImageResource(R.drawable.play_selector);
                // Marks the track as finished, so the next tap on the play button takes the REPLAY
                // branch.
                musicStatus = PLAY_STATUS_REPLAY;
            }

            @Override
            public void onLoopPlay(int loopIndex) {

            }

            @Override
            public void onTimeInfo(double time, double totaltime) {
                tvNowTime.setText(WlTimeUtil.secdsToDateFormat((int) Math.floor(time)));
                if (wlMedia.getDuration() > 0) {
                    // Integer percent of floored seconds: at 37.8 s of a 180.4 s track this is
                    // 3700 / 180 = 20.
                    seekBar.setProgress(((int) Math.floor(time) * 100) / (int) Math.floor(wlMedia.getDuration()));
                }
            }

            @Override
            public byte[] readBuffer(int bufferSize) {
                return new byte[0];
            }

            @Override
            public byte[] decryptBuffer(byte[] data) {
                return new byte[0];
            }
        });
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Raw Y grows downward, so a finger moving up by more than 200 px shows the key
                // panel and moving down by more than 200 px hides it; smaller flings are not
                // consumed.
                if (e1.getRawY() - e2.getRawY() > 200) {
                    ll_pitch_view_setting.setVisibility(View.VISIBLE);
                    return true;
                }
                if (e2.getRawY() - e1.getRawY() > 200) {
                    ll_pitch_view_setting.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });

        // A music path passed in the Intent starts playing at once; otherwise the activity waits
        // in START until a track is picked.
        if(music_path!=null&&!music_path.trim().equals("")){
            // next() comes before the new source is set, the same order the track dialog uses.
            wlMedia.next();
            wlMedia.setSource(music_path);
            wlMedia.prepared();
            musicStatus = PLAY_STATUS_PLAYING;
            ivStatus.setImageResource(R.drawable.pause_selector);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach here and are fed to the fling detector.
        return gestureDetector.onTouchEvent(event);
    }

    private void initUI() {
        iv_qupu_image_view  = findViewById(R.id.iv_qupu_image_view);
        tv_title = findViewById(R.id.tv_title);
        tvNowTime = findViewById(R.id.tv_nowtime);
        tvTotalTime = findViewById(R.id.tv_totaltime);
        seekBar = findViewById(R.id.seek_bar);
        ivStatus = findViewById(R.id.iv_status);
        progress_bar_speed = findViewById(R.id.progress_bar_speed);
        tv_Bar_speed = findViewById(R.id.tv_bar_speed);
        tv_speed_reduce = findViewById(R.id.tv_speed_reduce);
        tv_speed_add = findViewById(R.id.tv_speed_add);
        rv_original_pitch = findViewById(R.id.rv_original_pitch);
        rv_new_pitch = findViewById(R.id.rv_new_pitch);
        tv_select_music = findViewById(R.id.tv_select_music);
        tv_collect_music = findViewById(R.id.tv_collect_music);
        ll_pitch_view_setting = findViewById(R.id.ll_pitch_view_setting);
    }

    private void set_pitch_value(){
        // The four branches cover every combination of the two flags, so exactly one runs; only
        // when both keys are chosen is a pitch computed and sent to the player, otherwise a toast
        // names the missing choice.
        if(is_selected_pitch_original&&is_selected_pitch_new) {
            PitchValueUtil pitchValueUtil = new PitchValueUtil();
            // The result depends only on the two indices, so a grid tap in either list recomputes
            // it from the other list's last choice.
            pitch_value = pitchValueUtil.getPitchValue(pitch_i,pitch_j);
            wlMedia.setPitch(pitch_value);
        }else
        if(is_selected_pitch_original&&!is_selected_pitch_new) {
            Toast.makeText(getApplicationContext(),"请选择新调",Toast.LENGTH_SHORT).show();
            return;
        }else
        if(!is_selected_pitch_original&&is_selected_pitch_new){
            Toast.makeText(getApplicationContext(),"请选择原调",Toast.LENGTH_SHORT).show();
            return;
        }else
        if(!is_selected_pitch_original&&!is_selected_pitch_new){
            Toast.makeText(getApplicationContext(),"请选择原调和新调",Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * The stream is closed after decoding. Any decode failure other than a missing or unreadable
     * file comes back from BitmapFactory as null.
     */
    public static Bitmap getLocalBitmap(String url) {
        try (FileInputStream fis = new FileInputStream(url)) {
            return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setTitle(String qupu_title) {
        if (tv_title != null) {
            tv_title.setText(qupu_title);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_status:
                // A null or blank path blocks the START branch, so musicStatus stays START until a
                // track exists.
                if (musicStatus == PLAY_STATUS_START) {
                    // Without a music path nothing can play; the user is asked to pick one.
                    if (music_path == null || music_path.trim().equals("")) {
                        Toast.makeText(getApplicationContext(),"请先选择伴奏",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    musicStatus = PLAY_STATUS_PLAYING;
                    ivStatus.setImageResource(R.drawable.pause_selector);
                    start();
                } else if (musicStatus == PLAY_STATUS_PLAYING) {
                    musicStatus = PLAY_STATUS_PAUSE;
                    ivStatus.setImageResource(R.drawable.play_selector);
                    pause();
                } else if (musicStatus == PLAY_STATUS_PAUSE) {
                    musicStatus = PLAY_STATUS_PLAYING;
                    ivStatus.setImageResource(R.drawable.pause_selector);
                    resume();

                } else if (musicStatus == PLAY_STATUS_REPLAY) {
                    musicStatus = PLAY_STATUS_PLAYING;
                    ivStatus.setImageResource(R.drawable.pause_selector);
                    // After completion the button goes straight back to PLAYING with next(); no
                    // new source is set on this path.
                    wlMedia.next();
                }
                break;
            case R.id.tv_speed_reduce:
                speed_reduce();
                break;
            case R.id.tv_speed_add:
                speed_add();
                break;
            case R.id.tv_select_music:
                // Picking a track swaps the source and restarts playback whatever the current
                // status was; the dialog closes itself only after the player is told to prepare.
                ListViewDialog listViewDialog = new ListViewDialog(HaveSpectrumPlayActivity.this, R.style.dialog, new ListViewDialog.OnSelectMusicListener() {
                    @Override
                    public void onClickSelectMusic(Dialog dialog, String path, String title) {
                        Toast.makeText(getApplicationContext(), title, Toast.LENGTH_SHORT).show();
                        music_path = path;
                        wlMedia.next();
                        wlMedia.setSource(music_path);
                        wlMedia.prepared();
                        musicStatus = PLAY_STATUS_PLAYING;
                        ivStatus.setImageResource(R.drawable.pause_selector);
                        dialog.dismiss();
                    }
                });
                listViewDialog.show();
                break;
            case R.id.tv_collect_music:
                Toast.makeText(getApplicationContext(),"收藏该有谱伴奏",Toast.LENGTH_SHORT).show();
                // Saves the score title, music path and score image path together under the
                // "CollectHaveSpectrum" name.
                dbCourser.addData("CollectHaveSpectrum",qupu_title,music_path,qupu_path);
                break;
        }
    }
    private void speed_reduce(){
        // A value of 1 is the lower bound, matching a speed of 0.05; 0.0 would stop playback.
        if(speed_progress>1) {
            // speed_value and speed_progress always move together by 0.05 and 1, so speed_value
            // stays at speed_progress × 0.05.
            speed_value-=0.05f;
            speed_progress-=1;
            BigDecimal b1 = new BigDecimal(speed_value);
            // Float steps drift, so the value is rounded to two places: 1.0f − 0.05f is
            // 0.94999998…, which HALF_UP rounding turns back into 0.95.
            speed_value = b1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();//保留两位小数
            System.out.println("pitch value" + speed_value);
            // The progress bar, label and player are all updated from the same rounded value, so
            // they never disagree.
            progress_bar_speed.setProgress(speed_progress);
            tv_Bar_speed.setText(""+speed_value);
            change_speed(speed_value);
        }else {
            Toast.makeText(this,"已调至最小值",Toast.LENGTH_LONG).show();
        }
    }
    private void speed_add(){
        // 40 is the upper bound, matching a speed of 2.0.
        if(speed_progress<40) {
            speed_value+=0.05f;
            speed_progress+=1;
            BigDecimal b1 = new BigDecimal(speed_value);
            speed_value = b1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();//保留两位小数
            System.out.println("pitch value" + speed_value);
            progress_bar_speed.setProgress(speed_progress);
            tv_Bar_speed.setText(""+speed_value);
            change_speed(speed_value);
        }else {
            Toast.makeText(this,"已调至最大值",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes a double, so the float speed is widened on the way to the player.
     */
    public void change_speed(double speed_value){
        wlMedia.setSpeed(speed_value);
    }

    /**
     * Source and prepare only; playback itself begins in onPrepared.
     */
    public void start() {
        wlMedia.setSource(music_path);
        wlMedia.prepared();
    }

    public void pause() {
        wlMedia.pause();
    }

    public void resume() {
        wlMedia.resume();
    }

    public void stop() {
        wlMedia.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The status is static, so it is reset here before the next instance is created, and the
        // player is stopped so audio does not outlive the screen.
        musicStatus = PLAY_STATUS_START;
        ivStatus.setImageResource(R.drawable.play_selector);
        wlMedia.stop();
    }

    public void DbUtil(){
        // The cast means the manifest's application class must be MyApplication, which owns the
        // DAO shared across screens.
        MyApplication app = (MyApplication) this.getApplication();
        dbCourser = app.getDao();
    }

}
