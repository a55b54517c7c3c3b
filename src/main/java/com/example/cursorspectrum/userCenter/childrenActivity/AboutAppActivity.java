/*
 * Shows the app's version name as "Version <name>" and the device id from
 * APPInfoUtils.getIMEIDeviceId, or a notice when that id is null; both values are read once, in
 * onCreate.
 */
package com.example.cursorspectrum.userCenter.childrenActivity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.cursorspectrum.R;
import com.example.cursorspectrum.utils.APPInfoUtils;

public class AboutAppActivity extends AppCompatActivity {

    private TextView tv_app_version;
    private TextView tv_app_miei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

//        初始化控件
        initUI();

//        为tv_app_version设置版本名
        String version_name = APPInfoUtils.getLocalVersionName(this);
        tv_app_version.setText("Version " + version_name);

        // 为miei添加内容
        String imei_info = APPInfoUtils.getIMEIDeviceId(getApplicationContext());
        // A null id shows the failure notice in place of the text "null".
        if (imei_info == null) {
            tv_app_miei.setText("注：MIEI未获取成功，请联系管理员");
        }
        else{
            tv_app_miei.setText("注：MIEI为" + imei_info);  // 设置成功
        }
    }

    public void initUI() {
        tv_app_version = findViewById(R.id.tv_app_version);
        tv_app_miei = findViewById(R.id.tv_app_miei);
    }
}
