/*
 * Searches an online sheet-music catalogue and lists the results, gated by a per-device activation
 * check, and downloads a chosen entry with the system DownloadManager while showing its progress
 * in the list. A search either goes straight to a worker thread (device already activated) or
 * first asks the activation service, whose reply then starts the search. Every worker thread
 * reports back through handler_deal_data, so all list and view changes run on the handler's
 * thread. mQuPuList is the shared state: it is cleared before each search, filled from the
 * handler, and its rows are updated in place by download progress messages.
 */
package com.example.cursorspectrum.HaveSpectrum.fragment;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.cursorspectrum.DataBean.QuPu;
import com.example.cursorspectrum.HttpsUtils.VideoMusicConstants;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.adapter.NetQuPuAdapter;
import com.example.cursorspectrum.utils.APPInfoUtils;
import com.example.cursorspectrum.utils.CreateFileUtil;
import com.example.cursorspectrum.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetHaveSpectrumFragment extends Fragment implements View.OnClickListener {
    private TextView tv_search;
    private EditText qupuNameInput;
    private LinearLayout loadingBlock;
    private RelativeLayout ll_no_data;
    private TextView tv_data_status;
    private ImageView iv_data_status;
    private ListView quPuListView;
    /**
     * Rows shown by netQuPuAdapter. Entries are only added or removed on the UI thread, in search,
     * search_qupu and the handler, and each change is followed by notifyDataSetChanged.
     */
    private List<QuPu> mQuPuList;
    private NetQuPuAdapter netQuPuAdapter;
    /**
     * Starts at 2; nothing reads or changes it.
     */
    private int current_load_page = 2;
    private String qupu_name_load_url = null;
    private Boolean loadding_state = true;
    private static final String TAG = "NetHaveSpectrumFragment";

    //获取DownloadManager对象
    private DownloadManager mDownloadManager;

    //植入DownloadManager对象的标识
    private static long mDownloadId;
    /**
     * Last percentage taken from a progress message. It is -1 when the download failed or can no
     * longer be found.
     */
    private int current_progress = 0;
    /**
     * Index of the row most recently tapped for download. downLoadMuisc and downloadProgress both
     * read it, so it must be set before either is called.
     */
    private int progress_position = 0;

    /**
     * Message codes for handler_deal_data: ZERO carries a download percentage, ONE search results,
     * THREE the activation reply and FOUR a network failure.
     */
    private static final int DEAL_DATA_FLAG_ZERO = 16;
    private static final int DEAL_DATA_FLAG_ONE = 17;
    private static final int DEAL_DATA_FLAG_TWO = 18;
    private static final int DEAL_DATA_FLAG_THREE = 19;
    private static final int DEAL_DATA_FLAG_FOUR = 20;

    /**
     * -1 means not yet checked, 0 not activated and 1 activated. It is static, so it keeps its
     * value for every instance of this fragment in the process. Once it is 1, searches skip the
     * server check; any other value sends each search through check_activate_status again.
     */
    private static int activate_status = -1;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_net_have_spectrum, container, false);
        initView(view);
        return view;
    }


    /**
     * Binds the views and wires up both search triggers and the download callback. It must run
     * before search or a download, because they use the views, the list and the adapter set here.
     */
    void initView(View view) {
        ll_no_data = view.findViewById(R.id.ll_no_data);
        // The no-data panel is visible until the first search, which hides it. Only a network
        // failure (FLAG_FOUR) shows it again.
        ll_no_data.setVisibility(View.VISIBLE);
        tv_data_status = view.findViewById(R.id.tv_data_status);
        iv_data_status = view.findViewById(R.id.iv_data_status);
        tv_search = view.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        qupuNameInput = view.findViewById(R.id.qupu_name_input);
        // Makes the keyboard show a search action, which the editor listener below matches on.
        qupuNameInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        quPuListView = view.findViewById(R.id.lv_net_qupu_list);
        loadingBlock = view.findViewById(R.id.main_loading_block);
        loadingBlock.setVisibility(View.INVISIBLE);

        mQuPuList = new ArrayList<>();
        netQuPuAdapter = new NetQuPuAdapter(getContext(),mQuPuList,quPuListView);
        quPuListView.setAdapter(netQuPuAdapter);

        qupuNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    NetHaveSpectrumFragment.this.search();
                // Returning false leaves the event unconsumed, so the keyboard's own handling of
                // the action still runs.
                return false;
            }
        });

        netQuPuAdapter.setOnItemMusicClickListener(new NetQuPuAdapter.onLoadQuPuListener() {

            // Records which row is downloading, marks it as waiting, enqueues the download and
            // then polls it. Each poll writes to the row it was started for, so a second click
            // does not move the first download's progress to the new row.
            @Override
            public void onLoadQuPuURLClick(String qupu_url, String qupu_name, int position) {
                progress_position = position;
                mQuPuList.get(progress_position).setDeal_wait(1);
                netQuPuAdapter.notifyDataSetChanged();
                downLoadMuisc(qupu_url,qupu_name);
                downloadProgress(mQuPuList.get(progress_position).getmDownloadId());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_search:
                search();
                break;

        }
    }

    private void search(){
        // Hidden on every search, including one that gets an empty result.
        ll_no_data.setVisibility(View.GONE);
        if (activate_status == 1){
            // getText().toString() does not return null, so the test that matters is the trimmed
            // one; text made only of spaces is refused.
            if (qupuNameInput.getText().toString() != null &&
                    !qupuNameInput.getText().toString().trim().equals("")) {
                loadingBlock.setVisibility(View.VISIBLE);
                if (mQuPuList.size() > 0){
                    // Clears the previous results before the request starts, so new rows never mix
                    // with old ones.
                    mQuPuList.removeAll(mQuPuList);
                    netQuPuAdapter.notifyDataSetChanged();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the arg_s placeholder with the URL-encoded input; for example,
                        // a space becomes %20 and non-ASCII text becomes percent-encoded UTF-8.
                        String searchUrl = VideoMusicConstants.qupuSearchUrl.
                                replace("arg_s", Uri.encode(qupuNameInput.getText().toString()));
                        try {
                            URL url = new URL(searchUrl);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("GET");
                            connection.connect();
                            connection.setConnectTimeout(1000);
                            connection.setReadTimeout(30000);
                            int responseCode = connection.getResponseCode();
                            // A reply that is not 200 leaves this list empty, and it is still
                            // posted as FLAG_ONE. The loading block then hides and nothing is
                            // listed.
                            List<QuPu> resultQuPuList = new ArrayList<>();
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                InputStream input = connection.getInputStream();
                                String streamString = VideoMusicConstants.convertStreamToString(input);
                                JSONObject jsonObject = new JSONObject(streamString);
                                // A missing "data" key, or a row missing any of the four fields,
                                // throws JSONException. The generic catch turns that into
                                // FLAG_FOUR, so one bad row discards the whole result.
                                JSONArray resultList = (JSONArray) jsonObject.get("data");
                                Log.d(TAG, resultList.toString());
                                for (int i = 0; i < resultList.length(); i++) {
                                    String qupu_detail_title = resultList.getJSONObject(i).getString("qupu_detail_title");
                                    String qupu_detail_singer = resultList.getJSONObject(i).getString("qupu_detail_singer");
                                    String qupu_detail_path = resultList.getJSONObject(i).getString("qupu_detail_path");
                                    String qupu_detail_type = resultList.getJSONObject(i).getString("qupu_detail_type");
                                    resultQuPuList.add(new QuPu(qupu_detail_title,qupu_detail_singer,qupu_detail_type,qupu_detail_path));
                                }
                            }
                            Message message = Message.obtain();
                            message.what = DEAL_DATA_FLAG_ONE;
                            message.obj = resultQuPuList;
                            handler_deal_data.sendMessage(message);
                        } catch (IOException e){
                            Message message = Message.obtain();
                            message.what = DEAL_DATA_FLAG_FOUR;
                            handler_deal_data.sendMessage(message);
                        }catch (Exception e) {
                            Log.d(TAG, "search fail:" + e.getMessage());
                            e.printStackTrace();
                            Message message = Message.obtain();
                            message.what = DEAL_DATA_FLAG_FOUR;
                            handler_deal_data.sendMessage(message);
                        }
                    }
                }).start();
            } else {
                Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_LONG).show();
            }
        }else {
            // The text is read here, on the UI thread, and carried in the activation reply's
            // bundle to search_qupu, so edits made during the check do not change the search.
            String qupu_name_input = qupuNameInput.getText().toString();
            //先进行校验，然后进行检索
            String app_IMEI = APPInfoUtils.getIMEIDeviceId(getContext());
            System.out.println("app_IMEI:"+app_IMEI);
            // The device id replaces the arg_phone_number placeholder; it is not URL-encoded.
            String checkUrl = VideoMusicConstants.music51checkActivateUrl.
                    replace("arg_phone_number",app_IMEI);
            check_activate_status(checkUrl,qupu_name_input);
        }

    }

    /**
     * Builds and enqueues a DownloadManager request for qupu_url. The returned id goes into the
     * static mDownloadId and onto the row at progress_position, where the click callback reads it
     * back to start polling.
     */
    public void downLoadMuisc(String qupu_url, String qupu_file_name){
        Uri qupuMusicDownloadUri = Uri.parse(qupu_url);

        //创建请求
        DownloadManager.Request request = new DownloadManager.Request(qupuMusicDownloadUri);

        //设置wifi和移动网络下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //获取文件mime类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's extension. For example, ".../x.pdf" gives "pdf" and
        // then "application/pdf"; an unknown or missing extension gives null.
        String mimetype = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(qupu_url));
        request.setMimeType(mimetype);
        //在通知栏显示
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        request.setTitle("文件下载");
        //设置内容
        request.setDescription("曲谱下载中...");
        //判断sd卡可用
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            CreateFileUtil createDirsUtil = new CreateFileUtil();
            // This folder, external root/FirstFolder/SecondQuPuFolder, is the same directory that
            // setDestinationInExternalPublicDir resolves below.
            String destinationPath = Environment.getExternalStorageDirectory() + File.separator + createDirsUtil.FirstFolder + File.separator;
            String qupuMusicFile = destinationPath + createDirsUtil.SecondQuPuFolder + File.separator;
            File documentQupuMusic = new File(qupuMusicFile);
            if (!documentQupuMusic.exists()){
                documentQupuMusic.mkdirs();
            }
            //设置存储路径
            request.setDestinationInExternalPublicDir(createDirsUtil.FirstFolder + File.separator + createDirsUtil.SecondQuPuFolder,qupu_file_name);
        }
        //获取DownloadManage对象
        mDownloadManager = (DownloadManager) getActivity().getSystemService(getActivity().DOWNLOAD_SERVICE);
        //将请求添加进去，并返回一个下载id
        mDownloadId = mDownloadManager.enqueue(request);
        // Stores the id on the tapped row; downloadProgress reads it back from there.
        mQuPuList.get(progress_position).setmDownloadId(mDownloadId);
    }

    /**
     * Polls every 200 ms and posts each percentage, with the row it belongs to, to the handler. It
     * stops when the value reaches 100 or is -1 (the download failed or is gone).
     */
    private void downloadProgress(long downloadId) {
        // The row is read here, before the thread starts. The polling thread never reads
        // progress_position itself.
        final QuPu quPu = mQuPuList.get(progress_position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Each pass queries DownloadManager from this worker thread. Only the
                        // percentage and the row cross to the UI thread, inside the message.
                        int percent = getDownloadPercent(downloadId);
                        Message update_message = Message.obtain();
                        Bundle data = new Bundle();
                        update_message.what = DEAL_DATA_FLAG_ZERO;
                        data.putInt("progress", percent);
                        update_message.setData(data);
                        update_message.obj = quPu;
                        handler_deal_data.sendMessage(update_message);
                        // A stalled download keeps returning 0 or a partial value, so the loop
                        // keeps going until the status becomes successful or failed.
                        if (percent >= 100 || percent < 0)
                            break;
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    // On interruption the row is left in the waiting state and no further messages
                    // are sent for it.
                    quPu.setDeal_wait(1);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //获取当前下载的百分比 返回int类型；下载完成时返回100，失败或已不存在时返回-1，总大小未知时返回0
    private int getDownloadPercent(long downloadId) {
        //创建一个查询对象
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        //通过下载的id查找
        Cursor cursor = mDownloadManager.query(query);
        //查询完成后释放资源
        try {
            // No row for this id, for example after the download was removed, gives -1.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_FAILED)
                    return -1;
                if (status == DownloadManager.STATUS_SUCCESSFUL)
                    return 100;
                // Percentage is downloaded * 100 / total, worked out in long. For example, 512000
                // of 2048000 bytes gives 51200000 / 2048000 = 25. Multiplying first keeps
                // whole-percent precision, and long prevents overflow for large files.
                int byte_sum_loc = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                long byte_sum_page = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long byte_sum_get = cursor.getLong(byte_sum_loc);
                // The total is -1 until the server size is known, and reporting 0 then keeps the
                // row waiting instead of dividing by it.
                if (byte_sum_page <= 0)
                    return 0;
                return (int) (byte_sum_get * 100 / byte_sum_page);
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Created with the looper of the thread that builds the fragment, so handleMessage runs there.
     * That is why the worker threads send messages here instead of touching views themselves.
     */
    private Handler handler_deal_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle dealDataBundle = new Bundle();
            switch (msg.what){
                // Progress update for the row in msg.obj. -1 marks the row as failed (its progress
                // back to 0, so it can be tapped again), zero marks it as still waiting, anything
                // above marks it as running, and exactly 100 marks it as finished.
                case DEAL_DATA_FLAG_ZERO:
                    dealDataBundle = msg.getData();
                    current_progress = dealDataBundle.getInt("progress");
                    QuPu quPu = (QuPu) msg.obj;
                    // The bar never shows a negative value; a failure shows as 0. With exactly
                    // 100, the branches below set deal_wait to 0 and success_flag to 1.
                    quPu.setProgress(Math.max(current_progress, 0));
                    if (current_progress < 0){
                        quPu.setDeal_wait(-1);
                    }else if (current_progress == 0){
                        quPu.setDeal_wait(1);
                    }else {
                        quPu.setDeal_wait(0);
                    }
                    if (current_progress == 100){
                        quPu.setSuccess_flag(1);
                    }
                    netQuPuAdapter.notifyDataSetChanged();
                    break;
                // Search finished. The worker thread's results come in msg.obj and are added to
                // mQuPuList here, on the UI thread; then the loading block hides and the list redraws.
                case DEAL_DATA_FLAG_ONE:
                    mQuPuList.addAll((List<QuPu>) msg.obj);
                    loadingBlock.setVisibility(View.GONE);
                    netQuPuAdapter.notifyDataSetChanged();
                    break;
                // Activation reply. "0" records that the device is not activated and shows a
                // notice. "1" records activation and runs the search with the text carried in the
                // bundle. Any other value changes nothing and shows nothing.
                case DEAL_DATA_FLAG_THREE:
                    dealDataBundle = msg.getData();
                    String check_status = dealDataBundle.getString("bind_status");
                    String search_qupu_name = dealDataBundle.getString("qupu_name_input");
                    if (check_status.equals("0")){
                        activate_status = 0;
                        ToastUtils.makeText(getContext(),"该手机未激活，无法使用该功能",1).show();
                    }
                    else if (check_status.equals("1")){
                        activate_status = 1;
                        search_qupu(search_qupu_name);
                    }
                    break;
                // Sent when a request fails or its reply cannot be read. It hides the loading block
                // and shows the no-data panel with a network error message.
                case DEAL_DATA_FLAG_FOUR:
                    loadingBlock.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                    iv_data_status.setImageResource(R.mipmap.icon_net_error);
                    tv_data_status.setText("网络请求超时,请检查网络");
                    break;
                default:break;
            }
        }
    };

    /**
     * Asks the activation service on a worker thread and posts its bind_status with the search
     * text as FLAG_THREE. A reply that is not 200 posts nothing, so the screen stays as search
     * left it.
     */
    private void check_activate_status(String checkUrl,String qupu_name_input) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    URL url = new URL(checkUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(30000);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    if (responseCode == 200){
                        InputStream  inputStream = connection.getInputStream();
                        String streamString = VideoMusicConstants.convertStreamToString(inputStream);
                        JSONObject jsonObject = new JSONObject(streamString);
                        JSONObject jsonData = (JSONObject) jsonObject.get("data");
                        Log.d(TAG,jsonData.get("bind_status").toString());
                        Message message = Message.obtain();
                        Bundle bindBundle = new Bundle();
                        message.what = DEAL_DATA_FLAG_THREE;
                        // toString makes a numeric 1 and a string "1" compare the same in the
                        // handler.
                        bindBundle.putString("bind_status",jsonData.get("bind_status").toString());
                        bindBundle.putString("qupu_name_input",qupu_name_input);
                        message.setData(bindBundle);
                        handler_deal_data.sendMessage(message);
                    }
                }catch (IOException e){
                    Message message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_FOUR;
                    handler_deal_data.sendMessage(message);
                }
                catch (Exception e){
                    Log.d(TAG,"search fail:"+e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same request and parsing as the search in search(), but it takes its text from the
     * activation reply instead of the input box. Every error is logged and posts
     * DEAL_DATA_FLAG_FOUR.
     */
    private void search_qupu(String qupu_name_input) {
        // Runs on the UI thread from the FLAG_THREE handler, which is why it can touch the views
        // and clear the list directly before starting the request thread.
        if (qupu_name_input!= null) {
            loadingBlock.setVisibility(View.VISIBLE);
            if (mQuPuList.size() > 0){
                mQuPuList.removeAll(mQuPuList);
                netQuPuAdapter.notifyDataSetChanged();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String searchUrl = VideoMusicConstants.qupuSearchUrl.
                            replace("arg_s", Uri.encode(qupu_name_input));
                    try {
                        URL url = new URL(searchUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.connect();
                        connection.setConnectTimeout(1000);
                        connection.setReadTimeout(30000);
                        int responseCode = connection.getResponseCode();
                        // As in search(), a reply that is not 200 still posts an empty list, so
                        // the loading block hides with no rows.
                        List<QuPu> resultQuPuList = new ArrayList<>();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream input = connection.getInputStream();
                            String streamString = VideoMusicConstants.convertStreamToString(input);
                            JSONObject jsonObject = new JSONObject(streamString);
                            JSONArray resultList = (JSONArray) jsonObject.get("data");
                            Log.d(TAG, resultList.toString());
                            for (int i = 0; i < resultList.length(); i++) {
                                String qupu_detail_title = resultList.getJSONObject(i).getString("qupu_detail_title");
                                String qupu_detail_singer = resultList.getJSONObject(i).getString("qupu_detail_singer");
                                String qupu_detail_path = resultList.getJSONObject(i).getString("qupu_detail_path");
                                String qupu_detail_type = resultList.getJSONObject(i).getString("qupu_detail_type");
                                resultQuPuList.add(new QuPu(qupu_detail_title, qupu_detail_singer, qupu_detail_type, qupu_detail_path));
                            }
                        }
                        Message message = Message.obtain();
                        message.what = DEAL_DATA_FLAG_ONE;
                        message.obj = resultQuPuList;
                        handler_deal_data.sendMessage(message);
                    } catch (Exception e) {
                        Log.d(TAG, "search fail:" + e.getMessage());
                        e.printStackTrace();
                        Message message = Message.obtain();
                        message.what = DEAL_DATA_FLAG_FOUR;
                        handler_deal_data.sendMessage(message);
                    }
                }
            }).start();
        } else {
            Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_LONG).show();
        }
    }
}
