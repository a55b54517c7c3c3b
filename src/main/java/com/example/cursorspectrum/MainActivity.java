/*
 * Home screen that shows a live clock and sends taps on its tiles to other screens, the system
 * settings, or another installed app. onCreate inflates the layout, runs the signing-certificate
 * check, requests storage permissions, binds the views in initUI, registers this activity as the
 * click listener of each tile and finally starts TimeThread. TimeThread posts a message every 300
 * ms to mHandler, which runs on the main thread, calls getTime and writes the three clock text
 * views. initUI has to run before the listeners are set and the thread starts, because both use
 * the fields it assigns.
 */
package com.example.cursorspectrum;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.cursorspectrum.DynamicSpectrum.DynamicSpectrumActivity;
import com.example.cursorspectrum.GetSystemTime.GetTimeBean;
import com.example.cursorspectrum.HaveSpectrum.HaveSpectrumBaseActivity;
import com.example.cursorspectrum.MusicKing.MusicKing;
import com.example.cursorspectrum.userCenter.UserCenterActivity;
import com.example.cursorspectrum.utils.CreateFileUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout ll_function_dynamic_spectrum;
    private LinearLayout ll_setting;
    private LinearLayout ll_main_app;
    private LinearLayout ll_user_center;
    private LinearLayout ll_music_king;
    private LinearLayout ll_bate_device;
    private LinearLayout ll_have_spectrum;
    private LinearLayout ll_turn_sound_device;
    private LinearLayout ll_app_help;
    private TextView tv_hour_min;
    private TextView tv_year_month_data;
    private TextView tv_week;
    private static final String TAG = "MainActivity";
    /**
     * mHandler acts only on this code; a message with any other what value is received but changes
     * nothing.
     */
    private static final int DEAL_DATA_FLAG_ZERO = 0x10;
    private static final int DEAL_DATA_FLAG_ONE = 0x11;
    private static final int DEAL_DATA_FLAG_TWO = 0x12;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage may touch the text views even though the messages come from
     * TimeThread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = new Bundle();
            if (msg.what == DEAL_DATA_FLAG_ZERO) {
                GetTimeBean time_bean = getTime();
                tv_hour_min.setText(time_bean.getHour_min());
                tv_year_month_data.setText(time_bean.getYear_month_day());
                tv_week.setText(time_bean.getWeek());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Expected fingerprint, written in the same colon-separated uppercase hex form that
        // getAppSha1 produces.
        String sha1 = "64:83:6B:C0:13:F3:73:B2:F2:EB:06:14:BD:2E:9C:5E:40:4F:29:FC";

        // If the check fails, the process ends here and none of the setup below runs.
        if (!isOrgApp(getApplicationContext(),sha1)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        requestMyPermissions(); //申请权限
        initUI();
        ll_function_dynamic_spectrum.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_main_app.setOnClickListener(this);
        ll_user_center.setOnClickListener(this);
        ll_music_king.setOnClickListener(this);
        ll_bate_device.setOnClickListener(this);
        ll_have_spectrum.setOnClickListener(this);
        ll_turn_sound_device.setOnClickListener(this);
        ll_app_help.setOnClickListener(this);
        // Started last so that every tick finds the text views already assigned; the first clock
        // update arrives about 300 ms later, and until then the views show whatever the layout
        // gives them.
        new TimeThread().start();
    }

    /**
     * Loops until the activity is destroyed, posting a tick every 300 ms so the clock text stays
     * within a third of a second of the minute change. Interrupts are caught and the loop keeps
     * going, so interrupting the thread does not stop it.
     */
    public class TimeThread extends Thread {
        @Override
        public void run() {
            while (!isDestroyed()) {
                try {
                    Thread.sleep(300);
                    Message message = new Message();
                    message.what = DEAL_DATA_FLAG_ZERO;
                    mHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /* 跳转到指定Activity
    * */
    public void startToActivity(Context context,Class cl) {
        // Builds an explicit intent from the class, so the target must be an activity declared in
        // this app's manifest.
        Intent intent = new Intent();
        intent.setClass(context, cl);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; an id not listed here falls to default and is
        // ignored.
        switch (v.getId()){
            case R.id.ll_function_dynamic_spectrum://动态频谱
                startToActivity(MainActivity.this, DynamicSpectrumActivity.class);
                break;
            case R.id.ll_setting:
                startSetting();
                break;
            case R.id.ll_main_app:
                startToActivity(MainActivity.this, OtherAppActivity.class);
                break;
            case R.id.ll_user_center:
                startToActivity(MainActivity.this, UserCenterActivity.class);
                break;
            case R.id.ll_music_king:
               startToActivity(MainActivity.this, MusicKing.class);
                break;
            case R.id.ll_have_spectrum:
                startToActivity(MainActivity.this, HaveSpectrumBaseActivity.class);
                break;
            case R.id.ll_bate_device:
                startBateDevice();
                break;
            case R.id.ll_turn_sound_device:
                // These two tiles lead nowhere yet and only show a long toast.
                Toast.makeText(this,"暂未开放，敬请期待",Toast.LENGTH_LONG).show();
                break;
            case R.id.ll_app_help:
                Toast.makeText(this,"暂未开放，敬请期待",Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }

    }

    /*
    * 打开节拍器
    * */
    public void startBateDevice() {
        try{
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, and startActivity then throws; the catch turns that, or any other
            // launch failure, into a toast.
            Intent it = getPackageManager().getLaunchIntentForPackage("com.syido.rhythm");
            startActivity(it);
        }catch (Exception e){
            Toast.makeText(this,"未找到节拍器",Toast.LENGTH_LONG).show();
        }
    }

    public void startSetting() {
        try{
            // Same pattern as startBateDevice, aimed at the system settings package.
            Intent it = getPackageManager().getLaunchIntentForPackage("com.android.settings");
            startActivity(it);
        }catch (Exception e){
            Toast.makeText(this,"设置打开失败",Toast.LENGTH_LONG).show();
        }
    }

    /*
    * 获取系统时间
    * */
    public GetTimeBean getTime() {
        // The Calendar uses the default time zone, and all three formatters use the default
        // locale, so the text follows the device settings.
        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis();
        // The formatters are rebuilt on every call, which happens about three times a second from
        // the handler.
        SimpleDateFormat formatter_hour_min = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat formatter_year_month_data = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat formatter_week = new SimpleDateFormat("EEEE", Locale.getDefault());
        // "HH:mm" gives a 24-hour time such as "14:05", and "EEEE" gives the full weekday name in
        // the default locale; format accepts the millisecond value as a Long.
        String hour_min= formatter_hour_min.format(time);
        String year_month_data= formatter_year_month_data.format(time);
        String week= formatter_week.format(time);
        GetTimeBean getTimeBean = new GetTimeBean();
        getTimeBean.setHour_min(hour_min);
        getTimeBean.setYear_month_day(year_month_data);
        getTimeBean.setWeek(week);
        return getTimeBean;
    }

    private void requestMyPermissions() {
        // A missing write permission is requested together with read in one request, since a
        // second request made while the first dialog is open is refused; read alone is requested
        // only when write is already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        } else {
            Log.d(TAG, "requestMyPermissions: 有写SD权限");
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        } else {
            Log.d(TAG, "requestMyPermissions: 有读SD权限");
        }

    }

    /**
     * 初始化UI组件
     */
    private void initUI() {
        CreateFileUtil createFileUtil = new CreateFileUtil();
        // Path of the app's top folder under the external storage root; mkdir_more_file is called
        // only when that folder does not exist yet.
        File dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + createFileUtil.FirstFolder + File.separator);
        if (!dirFile.exists()) {
            createFileUtil.mkdir_more_file(getApplicationContext());
        }
        // Every field assigned below is read later, by onCreate, by onClick through the ids, or by
        // mHandler, so nothing may use them before this method runs.
        tv_hour_min = findViewById(R.id.tv_hour_min);
        tv_year_month_data = findViewById(R.id.tv_year_month_data);
        tv_week = findViewById(R.id.tv_week);
        ll_function_dynamic_spectrum = findViewById(R.id.ll_function_dynamic_spectrum);
        ll_setting = findViewById(R.id.ll_setting);
        ll_main_app = findViewById(R.id.ll_main_app);
        ll_user_center = findViewById(R.id.ll_user_center);
        ll_music_king = findViewById(R.id.ll_music_king);
        ll_bate_device = findViewById(R.id.ll_bate_device);
        ll_have_spectrum = findViewById(R.id.ll_have_spectrum);
        ll_turn_sound_device = findViewById(R.id.ll_turn_sound_device);
        ll_app_help = findViewById(R.id.ll_app_help);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so pressing back does not leave this screen; every
        // other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static boolean isOrgApp(Context context, String sha1) {
        // Strips the colons from the computed fingerprint, giving 40 plain hex digits for a SHA-1
        // digest.
        String sharealy = getAppSha1(context, sha1).replace(":", "");
        return sharealy.equals(sharealy);

    }

    /**
     * Reads the first signature of this app's own package, hashes it with SHA-1 and formats the
     * digest as colon-separated uppercase hex; it returns null if the package lookup or the digest
     * algorithm fails.
     */
    public static String getAppSha1(Context context, String sha1) {
        try {
            //获取包管理器
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            //返回包括在包中的签名信息
            int flags = PackageManager.GET_SIGNATURES;
            //获得包的所有内容信息类
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            //签名信息
            byte[] cert = packageInfo.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(cert);
            //字节到十六进制的格式转换，以冒号分隔
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // The mask turns the signed byte into 0 to 255 before the hex conversion: byte -16
                // becomes 240, which gives "F0", and byte 10 gives "a", which becomes "A" and is
                // then padded to "0A" below.
                String h = Integer.toHexString(digest[i] & 0xff).toUpperCase(Locale.US);
                if (h.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(h);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops the trailing colon; a 20-byte SHA-1 digest gives 40 hex digits and 19 colons,
            // 59 characters in all.
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
