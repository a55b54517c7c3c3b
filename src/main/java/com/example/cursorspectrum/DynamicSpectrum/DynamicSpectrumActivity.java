/*
 * Hosts two tab fragments, a local one and a network one, in one frame layout and switches between
 * them through FragmentTabAdapter. Opening the network tab is gated by an activation check: the
 * device IMEI is put into a request URL, a background thread fetches the JSON answer, and the
 * result comes back as a Message to mHandler. mHandler runs on the main thread and either opens
 * the tab or shows a toast. The static activate_status caches a positive answer, so later clicks
 * skip the request.
 */
package com.example.cursorspectrum.DynamicSpectrum;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.cursorspectrum.DynamicSpectrum.fragment.LocalDynamicSpectrumFragment;
import com.example.cursorspectrum.DynamicSpectrum.fragment.NetDynamicSpectrumFragment;
import com.example.cursorspectrum.FragmentUtils.FragmentTabAdapter;
import com.example.cursorspectrum.HttpsUtils.VideoMusicConstants;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.utils.APPInfoUtils;
import com.example.cursorspectrum.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class DynamicSpectrumActivity extends AppCompatActivity implements
        View.OnClickListener{
    private Handler mHandler;
    /**
     * Message.what codes shared by the worker thread and mHandler; this class sends ONE when a
     * bind status arrives and FOUR on a network failure.
     */
    private static final int DEAL_DATA_FLAG_ZERO = 16;
    private static final int DEAL_DATA_FLAG_ONE = 17;
    private static final int DEAL_DATA_FLAG_TWO = 18;
    private static final int DEAL_DATA_FLAG_FOUR = 20;
    private static final String TAG = "DynamicSpectrumActivity";
    /**
     * Static, so the value outlives this activity instance for the life of the process; -1 means
     * not yet checked. Only 1 lets a click open the network tab directly, so after a 0 every click
     * sends a new request.
     */
    private static int activate_status = -1;    //激活状态:1为已激活，0为未激活

    /**
     * 主要布局对象
     */
    private FrameLayout fl_dynamic_spectrum;
    private ImageView iv_local_dynamic_spectrum;    //分类导航 本地图标
    private TextView tv_local_dynamic_spectrum;     //分类导航 本地文字
    private ImageView iv_net_dynamic_spectrum;      //分类导航 网络图标
    private TextView tv_net_dynamic_spectrum;       //分类导航 网络文字
    private LinearLayout ll_local_dynamic_spectrum; //分类导航 本地布局
    private LinearLayout ll_net_dynamic_spectrum;   //分类导航 网络布局

    /**
     * Fragment涉及对象
     */
    private FragmentTabAdapter tabAdapter;
    /**
     * Order matters: index 0 is the local fragment and index 1 the network fragment, matching the
     * indices used in onClick, the tab listener and the handler.
     */
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_spectrum);

        // initUI must run before initView, which writes to the views it finds, and the tab
        // listener can be registered only after initView has created tabAdapter.
        initUI();
        initView();

        ll_local_dynamic_spectrum.setOnClickListener(this);
        ll_net_dynamic_spectrum.setOnClickListener(this);

        /**
         * 分类切换监听器
         */
        tabAdapter.setOnTabChangeListener(new FragmentTabAdapter.OnTabChangeListener() {
            // Each tab change first greys out both items and then highlights the one for tabIndex,
            // so one is highlighted; an index other than 0 or 1 would leave both grey.
            @Override
            public void OnTabChanged(int tabIndex) {
                //恢复导航栏图标和文字为默认状态
                tv_local_dynamic_spectrum.setTextColor(getResources().getColor(R.color.actionsheet_gray));
                tv_net_dynamic_spectrum.setTextColor(getResources().getColor(R.color.actionsheet_gray));
                iv_local_dynamic_spectrum.setImageResource(R.mipmap.ic_local_dynamic_spectrum_normal);
                iv_net_dynamic_spectrum.setImageResource(R.mipmap.ic_net_dynamic_spectrum_normal);

                //根据当前的tabIndex高亮相应的选项
                switch (tabIndex){
                    case 0:
                        tv_local_dynamic_spectrum.setTextColor(getResources().getColor(R.color.tab_selected));
                        iv_local_dynamic_spectrum.setImageResource(R.mipmap.ic_local_dynamic_spectrum_selected);
                        break;
                    case 1:
                        tv_net_dynamic_spectrum.setTextColor(getResources().getColor(R.color.tab_selected));
                        iv_net_dynamic_spectrum.setImageResource(R.mipmap.ic_net_dynamic_spectrum_selected);
                        break;
                }
            }
        });
    }

    private void initUI() {
        fl_dynamic_spectrum = (FrameLayout) findViewById(R.id.fl_dynamic_spectrum);
        iv_local_dynamic_spectrum = (ImageView) findViewById(R.id.iv_local_dynamic_spectrum);
        tv_local_dynamic_spectrum = (TextView) findViewById(R.id.tv_local_dynamic_spectrum);

        iv_net_dynamic_spectrum = (ImageView) findViewById(R.id.iv_net_dynamic_spectrum);
        tv_net_dynamic_spectrum = (TextView) findViewById(R.id.tv_net_dynamic_spectrum);

        ll_local_dynamic_spectrum = (LinearLayout) findViewById(R.id.ll_local_dynamic_spectrum);
        ll_net_dynamic_spectrum = (LinearLayout) findViewById(R.id.ll_net_dynamic_spectrum);
    }

    protected void initView() {

        /**
         * 绑定Fragment
         */
        fragments = new ArrayList<>();  //初始化fragments
        fragments.add(new LocalDynamicSpectrumFragment());   //添加
        fragments.add(new NetDynamicSpectrumFragment());   //添加

        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.fl_dynamic_spectrum);  //定义适配器

        // Highlights the local tab directly at start-up rather than through the change listener,
        // which is registered only after this method returns.
        tv_local_dynamic_spectrum.setTextColor(getResources().getColor(R.color.tab_selected));
        iv_local_dynamic_spectrum.setImageResource(R.mipmap.ic_local_dynamic_spectrum_selected);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_local_dynamic_spectrum:
                tabAdapter.setCurrentFragment(0);
                break;
            case R.id.ll_net_dynamic_spectrum:
            // If activation was already confirmed the tab opens at once; otherwise the switch
            // happens later in mHandler, once the server reports bind_status 1.
            if (activate_status == 1) {
                tabAdapter.setCurrentFragment(1);
                } else {
                    /**
                     * 检查该IMEI是否已经绑定了相应的激活码
                     */
                    String app_IMEI = APPInfoUtils.getIMEIDeviceId(getApplicationContext());
                    System.out.println("app_IMEI:" + app_IMEI);
                    String activate_api_path = VideoMusicConstants.music51checkActivateUrl;
                    // The IMEI replaces the arg_phone_number placeholder in the URL template;
                    // String.replace substitutes every occurrence, not only the first.
                    activate_api_path = activate_api_path.replace(
                            "arg_phone_number", app_IMEI);
                    check_activate_status(activate_api_path);
                }
                break;
        }
    }

    private void check_activate_status (String searchUrl)  {
        // Runs on a new thread because Android does not allow network requests on the main thread;
        // each click that reaches here starts another thread.
        new Thread( new Runnable() {
            @Override
            public void run() {
                try  {
                    URL url =  new  URL(searchUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // A timeout in either the connect or the read phase throws
                    // SocketTimeoutException, an IOException, so it ends up in the no-network
                    // branch below.
                    conn.setRequestMethod("GET");
                    //设置连接超时为1秒
                    conn.setConnectTimeout(1000);
                    //设置读取超时为30秒
                    conn.setReadTimeout( 30000);
                    // A response code other than 200 sends no message at all, so the user gets no
                    // feedback in that case.
                    conn.connect();
                    //判断是否连接成功
                    if (conn.getResponseCode()  ==  200) {
                        //设置接受一个网页数据
                        InputStream inputStream = conn.getInputStream();
                        //将字节流数据转换为字符串显示出来
                        String paperContent = VideoMusicConstants.convertStreamToString(inputStream);
                        // Expects a JSON object whose data member holds bind_status; a missing key
                        // or an unexpected type throws, and that exception is only logged.
                        JSONObject search = new JSONObject(paperContent);
                        JSONObject jsonObject = (JSONObject) search.get("data");
                        Log.d(TAG, jsonObject.get("bind_status").toString());
                        Message msg = Message.obtain();
                        //绑定状态
                        Bundle back_data = new Bundle();
                        msg.what = DEAL_DATA_FLAG_ONE;
                        // bind_status is passed on as a string, so a numeric 1 and a string "1"
                        // both arrive as "1" for the handler's comparison.
                        back_data.putString("bind_status", jsonObject.get("bind_status").toString());
                        msg.setData(back_data);
                        mHandler.sendMessage(msg);
                    }
                }catch (IOException e)  {
                    //无网络时
                    Message msg = Message.obtain();
                    msg.what = DEAL_DATA_FLAG_FOUR;
                    mHandler.sendMessage(msg);
                }  catch (Exception e)  {
                    Log. d(TAG,  "search fail:"  +  e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }


    //创建Handler对象，用于处理子线程回传过来的数据
    {
        // Created in an instance initializer, which runs during construction, so mHandler exists
        // before onClick can start a worker thread. The no-argument Handler binds to the Looper of
        // the constructing thread, the main thread for an activity, so handleMessage may touch
        // views and show toasts.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = new Bundle();
                switch (msg.what) {
                    case DEAL_DATA_FLAG_ONE :
                        String bind_status = msg.getData().getString("bind_status");
                        // Only "0" and "1" are handled; any other bind_status changes nothing and
                        // shows nothing.
                        if (bind_status.equals("0")) {
                            activate_status = 0;
                            ToastUtils.makeText(
                                    DynamicSpectrumActivity.this, "该手机未激活，无法使用该功能", Toast.LENGTH_LONG).show();
                        } else if (bind_status.equals("1")) {
                            activate_status = 1;
                            tabAdapter.setCurrentFragment(1);
                        }
                        break;
                    case DEAL_DATA_FLAG_FOUR:
                        Toast.makeText(DynamicSpectrumActivity.this, "网络请求超时,请检查网络", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
    }
}
