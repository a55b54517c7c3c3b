/*
 * Lets the user send a text suggestion to the server's collect_net_suggest endpoint. A tap on the
 * submit text starts post_data_server on a new thread, which reads the input and posts it with the
 * device id as a form-encoded body. The thread reports back to handler_deal_data on the main
 * thread with 16 for blank input, 17 for an HTTP 200 reply, and 18 for any other status or an I/O
 * error. Success and failure both clear the input box, and blank input leaves it as it is.
 */
package com.example.cursorspectrum.userCenter.childrenActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.cursorspectrum.HttpsUtils.VideoMusicConstants;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.utils.APPInfoUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

public class NetSuggestActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_submit;
    private EditText et_suggest;

    /**
     * onCreate fills this before it returns, so the URL is set by the time any click can start a
     * post.
     */
    private String URLPath = null;

    //更新主线程数据
    private static final int DEAL_DATA_FLAG_ZERO = 16;
    /**
     * These what codes belong only to this activity's handler; they reuse the numbers in
     * UserCenterActivity, but the two handlers are separate.
     */
    private static final int DEAL_DATA_FLAG_ONE = 17;
    private static final int DEAL_DATA_FLAG_TWO = 18;

    //    定义这个事件处理程序
    private Handler handler_deal_data = new Handler() {
        // This handler is bound to the main thread's looper, so the toasts and the EditText
        // clearing run on the UI thread and not on the worker.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEAL_DATA_FLAG_ZERO:
                    Toast.makeText(getApplicationContext(), "输入为空", Toast.LENGTH_SHORT).show();
                    break;
                case DEAL_DATA_FLAG_ONE:
                    Toast.makeText(getApplicationContext(), "反馈提交成功", Toast.LENGTH_SHORT).show();
                    // The input is cleared only after the server has replied, whether or not the
                    // reply was a success.
                    et_suggest.getText().clear();  //清空输入框
                    break;
                case DEAL_DATA_FLAG_TWO:
                    Toast.makeText(getApplicationContext(), "反馈提交失败", Toast.LENGTH_SHORT).show();
                    et_suggest.getText().clear();  //清空输入框
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_suggest);

        //        初始化数据
        tv_submit = findViewById(R.id.tv_submit);
        et_suggest = findViewById(R.id.et_suggest);
        tv_submit.setOnClickListener(this);
        URLPath = VideoMusicConstants.SERVER + "/video/collect_net_suggest/";

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                post_data_server();
                break;
        }
    }

    //    提交数据到服务器，记录反馈信息
    private void post_data_server() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn;
                // The text is read on the worker thread when the tap is handled, and a null device
                // id is replaced by an empty string when the body is built.
                String phone_number = APPInfoUtils.getIMEIDeviceId(getApplicationContext());
                String net_suggest = et_suggest.getText().toString();
                // Text made only of whitespace counts as empty, and message 16 is sent without any
                // network call.
                if (net_suggest == null || net_suggest.trim().equals("")) {
                    //            开启异步线程，告诉主线程输入为空
                    Message msg = Message.obtain();
                    msg.what = DEAL_DATA_FLAG_ZERO;
                    handler_deal_data.sendMessage(msg);
                } else{
//                    拼接url
                    try {
                        // Both values are URL-encoded as UTF-8; a device id that cannot be read
                        // (null) is sent empty, and the server's answer decides the notice.
                        String data = "phone_number=" + URLEncoder.encode(phone_number == null ? "" : phone_number, "utf-8") + "&net_suggest_info=" + URLEncoder.encode(net_suggest, "utf-8");
                        URL url = new URL(URLPath);
                        conn = (HttpURLConnection) url.openConnection();
                        // 设置POST请求的参数
                        conn.setRequestMethod("POST");
                        // The 30000 ms (30 s) limit applies only to opening the connection; no
                        // read timeout is set.
                        conn.setConnectTimeout(30000);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        // URLEncoder output is ASCII, so data.length() in characters equals the
                        // bytes written below; for example, "a b" encodes to "a+b", which is three
                        // characters and three bytes.
                        conn.setRequestProperty("Content-Length", String.valueOf(data.length()));
                        // 开始像服务器提交数据
                        conn.setDoOutput(true);

                        // setDoOutput(true) has to come before getOutputStream, which is what lets
                        // the request carry this form body.
                        conn.getOutputStream().write(data.getBytes());

                        // Reading the response code sends the request and waits for the reply; a
                        // non-200 status is reported as a failure.
                        int reponseCode = conn.getResponseCode();
                        // The response body is never read; only the status code decides between
                        // messages 17 and 18.
                        conn.disconnect();

                        if (reponseCode == HttpURLConnection.HTTP_OK) {
//                            开启异步线程，告诉主线程反馈成功
                            Message msg = Message.obtain();
                            msg.what = DEAL_DATA_FLAG_ONE;
                            handler_deal_data.sendMessage(msg);
                        } else {
//                            开启异步线程，告诉主线程反馈失败
                            Message msg = Message.obtain();
                            msg.what = DEAL_DATA_FLAG_TWO;
                            handler_deal_data.sendMessage(msg);
                        }
                    } catch (UnsupportedEncodingException e) {
                        // These three handlers only print the stack trace and send no message, so
                        // on these paths the user gets no toast; ProtocolException and
                        // MalformedURLException are IOException subclasses and are caught here
                        // before the general IOException case.
                        e.printStackTrace();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
//                            开启异步线程，告诉主线程反馈失败
                        Message msg = Message.obtain();
                        // Any other I/O error, such as a failed connect or write, is reported with
                        // the same failure message as a non-200 reply.
                        msg.what = DEAL_DATA_FLAG_TWO;
                        handler_deal_data.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

}
