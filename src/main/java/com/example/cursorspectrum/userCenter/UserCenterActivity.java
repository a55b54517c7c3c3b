/*
 * Runs the user-center screen, where rows open the about and feedback screens, ask the server
 * whether a newer app version exists, or take an activation code in a dialog. Each network call
 * runs on a new thread, and its result comes back as a Message to handler_deal_data on the main
 * thread, which shows a dialog or a toast. The Message what code selects the case: 16 is an update
 * result, 17 is a code entered in the dialog and 18 is an activation result. Activation passes
 * through the handler twice: the dialog posts 17, the handler builds the URL and starts the
 * request, and that request's thread posts 18. is_update_app is set by the handler just before the
 * update dialog opens and is read by that dialog's confirm button.
 */
package com.example.cursorspectrum.userCenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.cursorspectrum.HttpsUtils.VideoMusicConstants;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.userCenter.childrenActivity.AboutAppActivity;
import com.example.cursorspectrum.userCenter.childrenActivity.NetSuggestActivity;
import com.example.cursorspectrum.utils.APPInfoUtils;
import com.example.cursorspectrum.utils.CommomDialog;
import com.example.cursorspectrum.utils.DownloadUtils;
import com.example.cursorspectrum.utils.ToastUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UserCenterActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "UserCenterActivity";

    //    定义各个组件
    private RelativeLayout rl_about_app;
    private RelativeLayout rl_check_app;
    private RelativeLayout rl_net_suggest;
    private RelativeLayout rl_activition;
    private RelativeLayout rl_tip;

    // 网络查询结果
    private static final int DEAL_DATA_FLAG_ZERO = 16;
    /**
     * Each code carries one string in the message's Bundle: 16 carries check_status, 17 carries
     * user_code and 18 carries bind_status.
     */
    private static final int DEAL_DATA_FLAG_ONE = 17;
    private static final int DEAL_DATA_FLAG_TWO = 18;

    //    标识是否需要更新app
    private Boolean is_update_app = false;

    //    弹出框
    private CommomDialog commomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, whose findViewById lookups read it, and initUI
        // must run before the listeners below, which are set on the fields it fills.
        setContentView(R.layout.activity_user_center);

//        初始化组件
        initUI();

//        设置监听事件
        rl_about_app.setOnClickListener(this);
        rl_check_app.setOnClickListener(this);
        rl_net_suggest.setOnClickListener(this);
        rl_activition.setOnClickListener(this);
        rl_tip.setOnClickListener(this);
    }

    //    定义这个事件处理程序
    private Handler handler_deal_data = new Handler() {
        // This Handler was created on the main thread with no explicit Looper, so it is bound to
        // that thread's looper and handleMessage may show dialogs and toasts, which the worker
        // threads cannot do themselves.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = new Bundle();
            switch (msg.what) {
                case DEAL_DATA_FLAG_ZERO:
                    // "0" means no update, "1" means an update is available and "-1" means
                    // failure, which the catch in check_version_http also sends; any other value
                    // shows nothing and leaves is_update_app as it was.
                    String check_status = msg.getData().getString("check_status");
                    if (check_status.equals("0")) {
                        is_update_app = false;
                        String title = "无更新";
                        String content = "当前为最新版本";
                        ShowDialog(title, content);
                    } else if (check_status.equals("1")) {
                        // The confirm button of the dialog opened next reads this flag, so only a
                        // "1" reply can lead to the download step.
                        is_update_app = true;
                        String title = "有更新";
                        String content = "请更新为最新版本";
                        ShowDialog(title, content);
                    } else if (check_status.equals("-1")) {
                        is_update_app = false;
                        String title = "检测失败";
                        String content = "当前检测更新失败，请重新检测版本";
                        ShowDialog(title, content);
                    }
                    break;

                case DEAL_DATA_FLAG_ONE:
//                    获得入口数据
                    String user_code = msg.getData().getString("user_code");

//                    获得表识符
                    String phone_number = APPInfoUtils.getIMEIDeviceId(getApplicationContext());

//                    拼接请求url
                    String path_url = VideoMusicConstants.music51activateUrl;
                    // The trimmed code and the device id fill the placeholders in
                    // music51activateUrl, and only the code goes through Uri.encode, so a code "a
                    // b" is sent as "a%20b"; the request then runs on its own thread, and its
                    // reply returns here as message 18.
                    path_url = path_url.replace("arg_user_code", Uri.encode(user_code));
                    path_url = path_url.replace("arg_phone_number", phone_number);

//                    拼接完成一条url,调用激活http
                    activate_app_http(path_url);
                    break;

                case DEAL_DATA_FLAG_TWO:
//                    判断设备是否被绑定
                    String bind_status = msg.getData().getString("bind_status");

                    // "2" means this phone is already activated, "-1" means an invalid code, "1"
                    // means success and "0" means the code is bound to another device; any other
                    // value shows no toast.
                    if (bind_status.equals("2")) {
                        ToastUtils.makeText(UserCenterActivity.this, "该手机已激活过了", Toast.LENGTH_LONG).show();
                    } else if (bind_status.equals("-1")) {
                        ToastUtils.makeText(UserCenterActivity.this, "该邀请码为无效码", Toast.LENGTH_LONG).show();
                    } else if (bind_status.equals("1")) {
                        ToastUtils.makeText(UserCenterActivity.this, "该手机激活成功", Toast.LENGTH_LONG).show();
                    } else if (bind_status.equals("0")) {
                        ToastUtils.makeText(UserCenterActivity.this, "该激活码已被其他设备绑定", Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    };

    //    初始化控件组件
    private void initUI() {
        rl_about_app = findViewById(R.id.rl_about_app);
        rl_check_app = findViewById(R.id.rl_check_app);
        rl_net_suggest = findViewById(R.id.rl_net_suggest);
        rl_activition = findViewById(R.id.rl_activition);
        rl_tip = findViewById(R.id.rl_tip);
    }

    /*
    设置控件的时间处理
     */
    @Override
    public void onClick(View view) {
        // A click on a view whose id is not listed here falls through and does nothing.
        switch (view.getId()) {
//            关于app
            case R.id.rl_about_app:
                startToActivity(this, AboutAppActivity.class);
                break;

//            检查app更新
            case R.id.rl_check_app:
                String app_name = APPInfoUtils.getLocalVersionName(this);
                int app_code = APPInfoUtils.getLocalVersion(this);
                String path_url;
                // For a version name "1.2" and version code 3, the replacements give SERVER +
                // "/music/cv/?app_version_name=1.2&app_version_code=3".
                path_url = VideoMusicConstants.SERVER + "/music/cv/?app_version_name=arg_name&app_version_code=arg_code";
                path_url = path_url.replace("arg_name", app_name);
                path_url = path_url.replace("arg_code", app_code + "");
                check_version_http(path_url);
                break;

//            网络反馈
            case R.id.rl_net_suggest:
                startToActivity(this, NetSuggestActivity.class);
                break;

//            直接点入，弹出提示框页面
            case R.id.rl_activition:
                activate_option();
                break;
        }
    }

    /**
     * 活动之间的跳转都调用这个即可，不用重复代码
     * @param context 表示跳转之前的对象
     * @param cls 表示跳转之后的活动的类名比如 x.java  =》cls = x.class
     */
    public void startToActivity(Context context, Class cls) {
        // This is an explicit intent built from the caller's context and the target class, and it
        // carries no extras.
        Intent intent = new Intent();
        intent.setClass(context, cls);
        startActivity(intent);
    }

//    开启一个线程，获取终端服务器是否有更新
    private void check_version_http(String searchUrl) {
        // The request runs off the main thread because Android rejects network calls made on it;
        // the result reaches the UI only through handler_deal_data.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(searchUrl);
                    // 获取连接对象,并不是建立连接
                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();
                    urlConnection.setRequestMethod("GET");
                    // 发生连接
                    urlConnection.connect();
                    // 用过响应码判断请求是否成功
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
//                        处理响应信息
                        String retStr = VideoMusicConstants.convertStreamToString(urlConnection.getInputStream());

//                        将响应结果信息转换成映射
                        JSONObject jsonObject = new JSONObject(retStr);
                        // The body must be a JSON object with a "data" object holding
                        // check_status; if it isn't, the exception is caught below and shown as
                        // a failed check.
                        JSONObject data_obj = (JSONObject) jsonObject.get("data");

//                        获取更新情况字典
                        Log.d(TAG, data_obj.get("check_status").toString());

//                        将映射转换成数据，再通过bundle传递给主线程
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        msg.what = DEAL_DATA_FLAG_ZERO;
                        // The status is sent as its toString, so a JSON number 1 and a JSON string
                        // "1" both match the handler's string comparisons.
                        bundle.putString("check_status", data_obj.get("check_status").toString());
                        msg.setData(bundle);
                        handler_deal_data.sendMessage(msg);
                    } else {
                        // A non-200 status is turned into an exception so that it reaches the
                        // catch below, and the user sees the same failure dialog as for network or
                        // JSON errors.
                        throw new IOException("HTTP " + urlConnection.getResponseCode());
                    }

                } catch (Exception e) {
                    Log.d(TAG, "search fail:" + e.getMessage());
                    e.printStackTrace();
//                    告诉主线程检测失败
                    Message msg = Message.obtain();
                    msg.what = DEAL_DATA_FLAG_ZERO;
                    // getData() creates an empty Bundle when none is set, so the status can be put
                    // into it directly without setData.
                    msg.getData().putString("check_status", "-1");
                    handler_deal_data.sendMessage(msg);
                }
            }
        }).start();
    }


    public void activate_option() {

        // A new dialog is built on every tap and stored in commomDialog, so the submit callback
        // can read the text typed into that dialog's contentTxt.
        commomDialog = new CommomDialog(UserCenterActivity.this, R.style.dialog, "请输入激活码",
                new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClickCancel(Dialog dialog, boolean confirm) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickSubmit(Dialog dialog, boolean confirm) {
                        // 获取激活编码
                        String user_code = commomDialog.contentTxt.getText().toString().trim();

//                        发送消息，给主线程
                        Message msg = Message.obtain();
                        // The submit callback makes no network call itself; it passes the trimmed
                        // code, even an empty one, to the handler as message 17, and the server's
                        // bind_status decides the result.
                        Bundle bundle = new Bundle();
                        msg.what = DEAL_DATA_FLAG_ONE;
                        bundle.putString("user_code", user_code);
                        msg.setData(bundle);
                        handler_deal_data.sendMessage(msg);

                        dialog.dismiss();
                    }
                });
        commomDialog.setTitle("输入激活码").show();
    }


    /**
     * 显示对话框
     *
     * @param title   表示弹出框标题
     * @param content 表示弹出框内容
     */
    private void ShowDialog(String title, String content) {
        //        定制升级提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置对话框标题
        builder.setTitle(title);
        // 设置对话框消息
        builder.setMessage(content);
        // 设置确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭对话框
                dialog.dismiss();
                // The dialog is dismissed first, and a DownloadUtils is built with the server's
                // test.apk download URL and the name MVCursor.apk only when the last check_status
                // was "1".
                if (is_update_app) {
//                    开启更新服务
                    DownloadUtils download_app = new DownloadUtils(getApplicationContext(), VideoMusicConstants.SERVER + "/video/download/?filename=test.apk", "MVCursor.apk");
                }
            }
        });

        // 设置取消按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭对话框
                dialog.dismiss();
            }
        });

        // 显示对话框
        builder.show();
    }



//    开启一个新的线程查询后台是否能够激活该app
    private void activate_app_http(String searchUrl) {
        // Unlike check_version_http, this request sends no message on a non-200 status or on any
        // exception, so in those cases the user gets no toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(searchUrl);
                    // 获取连接对象,并不是建立连接
                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();
                    urlConnection.setRequestMethod("GET");
                    // 发生连接
                    urlConnection.connect();
                    // 用过响应码判断请求是否成功
                    if (urlConnection.getResponseCode() == 200) {
//                        处理响应信息
                        String retStr = VideoMusicConstants.convertStreamToString(urlConnection.getInputStream());

//                        将响应结果信息转换成映射
                        JSONObject jsonObject = new JSONObject(retStr);
                        JSONObject data_obj = (JSONObject) jsonObject.get("data");

//                        获取绑定状态
                        Log.d(TAG, data_obj.get("bind_status").toString());

//                        将映射转换成数据，再通过bundle传递给主线程
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        msg.what = DEAL_DATA_FLAG_TWO;
                        // The status is converted with toString, so a numeric -1 and a string "-1"
                        // both match the handler's checks.
                        bundle.putString("bind_status", data_obj.get("bind_status").toString());
                        msg.setData(bundle);
                        handler_deal_data.sendMessage(msg);
                    }

                } catch (Exception e) {
                    Log.d(TAG, "search fail:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
