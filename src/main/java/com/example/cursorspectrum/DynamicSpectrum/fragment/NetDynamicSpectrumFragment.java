/*
 * Shows two lists from a server: a one-column list of recommended videos that can be searched and
 * downloaded, and a two-column grid of categories with their video total. Each fetch runs on its
 * own thread and posts its result to handler_deal_data, which replaces the lists and updates the
 * views on the main thread. A download is queued with the system DownloadManager into a per-type
 * folder under external storage, and a poller thread then reports its percent to the handler until
 * it ends. A row counts as local when a file named as its title exists in its type folder, and
 * only local rows can be played.
 */
package com.example.cursorspectrum.DynamicSpectrum.fragment;

import static android.content.ContentValues.TAG;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.cursorspectrum.DataBean.DownloadPositionManage;
import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.DataBean.VideoDetailBean;
import com.example.cursorspectrum.DataBean.VideoListBean;
import com.example.cursorspectrum.HttpsUtils.VideoMusicConstants;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.VideoDetailInfo;
import com.example.cursorspectrum.VideoPlayer.VideoPlayerActivity;
import com.example.cursorspectrum.utils.APPInfoUtils;
import com.example.cursorspectrum.utils.CreateFileUtil;
import com.example.cursorspectrum.utils.RecycleViewUtils.RecyclerVideoDetailAdapter;
import com.example.cursorspectrum.utils.RecycleViewUtils.RecyclerVideoListAdapter;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its lists and download state are fields shared by the click listeners, the worker threads and
 * the handler. Only the handler and the listeners, which both run on the main thread, add rows to
 * or remove rows from the lists.
 */
public class NetDynamicSpectrumFragment extends Fragment implements View.OnClickListener {
    /**
     * Message codes for handler_deal_data. ZERO carries a download percent, ONE the recommended or
     * searched rows, and TWO the categories. FOUR and FIVE report an IOException from the category
     * fetch and the detail fetch. The switch only needs the values to be distinct.
     */
    private static final int DEAL_DATA_FLAG_ZERO = 16;
    private static final int DEAL_DATA_FLAG_ONE = 17;
    private static final int DEAL_DATA_FLAG_TWO = 18;
    private static final int DEAL_DATA_FLAG_FOUR = 20;
    private static final int DEAL_DATA_FLAG_FIVE = 21;
    /**
     * The last percent taken from a ZERO message. The handler reads it right after setting it, so
     * it holds only the most recent value across all downloads.
     */
    private int current_progress = 0;
    /**
     * The row of the latest download click, which downLoadMuisc and downloadProgress start from.
     * Progress messages carry their own row, so each download reports to the row it was started on.
     */
    private int progress_position = 0;
    private RecyclerView rv_net_dynamic_spectrum_recommend;
    private RecyclerView rv_net_dynamic_spectrum_list;
    private RecyclerVideoListAdapter rv_list_adapter;
    private RecyclerVideoDetailAdapter rv_detail_adapter;
    private List<VideoListBean> mVideoClassifyList;
    private List<VideoDetailBean> mVideoDetailInfo;
    private TextView tv_search;
    private SwipeRefreshLayout swipe_Refresh_net_detail_video;
    private SwipeRefreshLayout swipe_Refresh_net_classify_list_video;
    private TextView tv_net_video_number;
    private EditText net_video_search_name_input;
    private LinearLayout net_detail_loading_block;
    private LinearLayout net_classify_list_loading_block;
    private int net_video_number = 0;
    private List<String> lists;
    private DownloadManager mDownloadManager;
    /**
     * The id of the most recently queued download. It is static, so every instance shares it. Each
     * row also keeps its own id through setmDownloadId, and that row id is what the poller is
     * given.
     */
    private static long mDownloadId;
    private List<DownloadPositionManage> downloadPositionManages;
    /**
     * This handler is created with the no-argument constructor, so it delivers on the Looper of
     * the thread that constructs the fragment, normally the main thread. Worker threads only send
     * messages here, and each case below applies one result to the lists and views.
     */
    private Handler handler_deal_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = new Bundle();
            switch (msg.what) {
                case DEAL_DATA_FLAG_ZERO:
                    data = msg.getData();
                    current_progress = data.getInt("progress");
                    // The row is the one the poller was started for (msg.obj), so a list cleared
                    // by a search or refresh meanwhile is never indexed.
                    VideoDetailBean row = (VideoDetailBean) msg.obj;
                    row.setProgress(Math.max(current_progress, 0));
                    // A percent of 0 means nothing has arrived yet, so the row shows as waiting
                    // (1). Any positive percent clears that flag. -1 means the download failed:
                    // the row shows the failure (-1) and can be downloaded again.
                    if (current_progress < 0) {
                        is_downloading=false;
                        row.setDeal_wait(-1);
                    } else if (current_progress == 0) {
                        row.setDeal_wait(1);
                    } else {
                        row.setDeal_wait(0);
                    }
                    // The poller stops after the first percent of 100 or more, so for each
                    // download this block runs at most once. The row becomes playable only if the
                    // file is found.
                    if (current_progress == 100) {
                        is_downloading=false;
                        row.setSuccess_flag(1);
                        // A finished download is marked local only when a file named exactly as
                        // the title is in <external>/<FirstFolder>/<SecondVideoFolder>/<type>/.
                        // Its path then points there, built the same way as in the fetches, so
                        // ItemClickListener can play it.
                        int is_exist_video_file=getVideoISExist(row.getVideo_detail_type(),
                                row.getVideo_detail_title());
                        if(is_exist_video_file==1){
                            CreateFileUtil createFileUtil = new CreateFileUtil();
                            String FirstVideoFolder = Environment.getExternalStorageDirectory() + File.separator +
                                    createFileUtil.FirstFolder + File.separator;
                            String local_video_type_path = FirstVideoFolder +createFileUtil.SecondVideoFolder+ File.separator;
                            String video_detail_type_path = local_video_type_path + row.getVideo_detail_type() + File.separator;
                            String download_video_path = video_detail_type_path + row.getVideo_detail_title();
                            row.setVideo_detail_path(download_video_path);
                            row.setIs_local_net(is_exist_video_file);
                        }else{
                            // The download reported 100 but no file with that title is in the type
                            // folder. One way this happens is storage that was not mounted when
                            // downLoadMuisc queued it, so no destination in the type folder was
                            // set. The row shows the failure state.
                            row.setDeal_wait(-1);
                        }
                    }
                    // Every row is redrawn because the row's index in the current list is not
                    // known here.
                    rv_detail_adapter.notifyDataSetChanged();
                    break;
                case DEAL_DATA_FLAG_ONE:
                    // The fetched rows (msg.obj) replace the list here on the main thread. An
                    // empty result shows the placeholder instead of a blank list. A failed
                    // request that added no rows still ends up here.
                    mVideoDetailInfo.clear();
                    mVideoDetailInfo.addAll((List<VideoDetailBean>) msg.obj);
                    if(mVideoDetailInfo.isEmpty())
                        ll_no_video_detail_data.setVisibility(View.VISIBLE);
                    else
                        ll_no_video_detail_data.setVisibility(View.GONE);
                    swipe_Refresh_net_detail_video.setRefreshing(false);
                    net_detail_loading_block.setVisibility(View.GONE);
                    rv_detail_adapter.notifyDataSetChanged();
                    break;
                case DEAL_DATA_FLAG_TWO:
                    // The fetched categories (msg.obj) and their total (arg1) replace the old
                    // ones here on the main thread.
                    mVideoClassifyList.clear();
                    mVideoClassifyList.addAll((List<VideoListBean>) msg.obj);
                    // arg1 is the sum of video_list_num over all categories, and 0 when the fetch
                    // returned none.
                    net_video_number = msg.arg1;
                    ll_no_data.setVisibility(mVideoClassifyList.isEmpty() ? View.VISIBLE : View.GONE);
                    swipe_Refresh_net_classify_list_video.setRefreshing(false);
                    net_classify_list_loading_block.setVisibility(View.GONE);
                    // The count label shows that total. For example, categories holding 3 and 5
                    // videos show 8.
                    tv_net_video_number.setText("共 " + net_video_number + " 首");
                    rv_list_adapter.notifyDataSetChanged();
                    break;
                // An IOException in the category fetch, such as a connect or read timeout, an
                // unknown host or a malformed URL, shows the placeholder with the network error
                // icon and text. The list and the total are left as they were.
                case DEAL_DATA_FLAG_FOUR:
                    ll_no_data.setVisibility(View.VISIBLE);
                    iv_data_status.setImageResource(R.mipmap.icon_net_error);
                    tv_data_status.setText("网络请求超时,请检查网络");
                    swipe_Refresh_net_classify_list_video.setRefreshing(false);
                    net_classify_list_loading_block.setVisibility(View.GONE);
                    break;
                // Same as FOUR, but for the recommended list. A search or refresh has already
                // emptied that list before its fetch began.
                case DEAL_DATA_FLAG_FIVE:
                    ll_no_video_detail_data.setVisibility(View.VISIBLE);
                    iv_detail_data_status.setImageResource(R.mipmap.icon_net_error);
                    tv_detail_data_status.setText("网络请求超时,请检查网络");
                    swipe_Refresh_net_detail_video.setRefreshing(false);
                    net_detail_loading_block.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The poller thread sets this on each pass and clears it when it ends. The handler also clears
     * it on a failed or finished percent. The detail refresh reads it on the main thread.
     */
    private Boolean is_downloading=false;
    private RelativeLayout ll_no_video_detail_data;
    private RelativeLayout ll_no_data;
    private TextView tv_detail_data_status;
    private ImageView iv_detail_data_status;
    private TextView tv_data_status;
    private ImageView iv_data_status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_net_dynamic_spectrum, container, false);
        // initData must run before the adapters are built, because it creates the lists they are
        // given. Its fetches run on other threads, but their messages reach the handler only after
        // this method returns, by which time every view below is bound.
        initData();

        ll_no_data=(RelativeLayout) view.findViewById(R.id.ll_no_data);
        // Both placeholders start hidden. The handler shows them for an empty or failed fetch.
        ll_no_data.setVisibility(View.GONE);
        tv_data_status=(TextView) view.findViewById(R.id.tv_data_status);
        iv_data_status=(ImageView) view.findViewById(R.id.iv_data_status);

        tv_search = (TextView) view.findViewById(R.id.tv_search);
        swipe_Refresh_net_detail_video = (SwipeRefreshLayout) view.findViewById(R.id.swipe_Refresh_net_detail_video);
        swipe_Refresh_net_classify_list_video = (SwipeRefreshLayout) view.findViewById(R.id.swipe_Refresh_net_classify_list_video);
        ll_no_video_detail_data=(RelativeLayout) view.findViewById(R.id.ll_no_video_detail_data);
        ll_no_video_detail_data.setVisibility(View.GONE);

        tv_detail_data_status=(TextView) view.findViewById(R.id.tv_detail_data_status);
        iv_detail_data_status=(ImageView) view.findViewById(R.id.iv_detail_data_status);
        tv_net_video_number = (TextView) view.findViewById(R.id.tv_net_video_number);
        net_video_search_name_input = (EditText) view.findViewById(R.id.net_video_search_name_input);
        net_detail_loading_block = (LinearLayout) view.findViewById(R.id.net_detail_loading_block);
        // Both loading blocks stay visible until the first ONE or FIVE message, or the first TWO
        // or FOUR message, hides them.
        net_detail_loading_block.setVisibility(View.VISIBLE);
        net_classify_list_loading_block = (LinearLayout) view.findViewById(R.id.net_classify_list_loading_block);
        net_classify_list_loading_block.setVisibility(View.VISIBLE);

        rv_net_dynamic_spectrum_recommend = (RecyclerView) view.findViewById(R.id.rv_net_dynamic_spectrum_recommend);
        rv_net_dynamic_spectrum_list = (RecyclerView) view.findViewById(R.id.rv_net_dynamic_spectrum_list);
        //加载视频详情信息recycleview
        rv_net_dynamic_spectrum_recommend.setItemAnimator(new DefaultItemAnimator());
        // One span gives a single vertical column. The category grid below uses two.
        rv_net_dynamic_spectrum_recommend.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        rv_detail_adapter=new RecyclerVideoDetailAdapter(getContext(), mVideoDetailInfo);
        rv_net_dynamic_spectrum_recommend.setAdapter(rv_detail_adapter);
        //绑定点击事件
        tv_search.setOnClickListener(this);
        // Runs when a row's download control is clicked, with the download URL, the file name to
        // save under and the row index.
        rv_detail_adapter.setOnItemMusicClickListener(new RecyclerVideoDetailAdapter.onLoadVideoListener() {
            @Override
            public void onLoadVideoURLClick(String DownloadUrl,String musicTitle,int download_position) {
                // Stored in the field because downLoadMuisc and downloadProgress read the row
                // through progress_position, not through a parameter.
                progress_position=download_position;
                // A type or title that would place the file outside the type folder marks the row
                // failed (-1), and nothing is queued.
                if (!isInVideoFolder(mVideoDetailInfo.get(progress_position).getVideo_detail_type(), musicTitle)) {
                    mVideoDetailInfo.get(progress_position).setDeal_wait(-1);
                    rv_detail_adapter.notifyDataSetChanged();
                    return;
                }
                // 1 shows the row as waiting until the poller reports a positive percent.
                mVideoDetailInfo.get(progress_position).setDeal_wait(1);
                rv_detail_adapter.notifyDataSetChanged();
                System.out.println(DownloadUrl);
                System.out.println(musicTitle);
                // The order matters. downLoadMuisc stores the new download id on the row, and the
                // next line reads it back from there.
                downLoadMuisc(DownloadUrl,musicTitle);
                downloadProgress(mVideoDetailInfo.get(progress_position).getmDownloadId());
            }

            @Override
            public void onDeleteItemClick(Boolean checked, int download_position, String video_detail_path) {
            }
        });
        // A row is played only when it is local (is_local_net 1), which a fetch or a completed
        // download sets. Otherwise a toast asks the user to download it first.
        rv_detail_adapter.setOnClickListener(new RecyclerVideoDetailAdapter.OnItemClickListener() {
            @Override
            public void ItemClickListener(View view, int position) {
                if(mVideoDetailInfo.get(position).getIs_local_net()==1 ) {
                    Intent intent = new Intent();
                    intent.putExtra("intentData", new IntentData(mVideoDetailInfo.get(position).getVideo_detail_title(), mVideoDetailInfo.get(position).getVideo_detail_path()));
                    intent.setClass(getContext(), VideoPlayerActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(getContext(),"请先下载视频",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void ItemLongClickListener(View view, int position) {
            }
        });
        //加载视频分类recycleview
        rv_net_dynamic_spectrum_list.setItemAnimator(new DefaultItemAnimator());
        rv_net_dynamic_spectrum_list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rv_list_adapter=new RecyclerVideoListAdapter(getContext(),mVideoClassifyList);
        rv_net_dynamic_spectrum_list.setAdapter(rv_list_adapter);
        // Opens the category's detail screen, passing its title, image path and video count.
        rv_list_adapter.setOnClickListener(new RecyclerVideoListAdapter.OnItemClickListener() {

            @Override
            public void ItemClickListener(View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("intentData", new IntentData(mVideoClassifyList.get(position).getVideo_list_title(),
                        mVideoClassifyList.get(position).getVideo_list_img_path(),
                        mVideoClassifyList.get(position).getVideo_list_num()));
                intent.setClass(getContext(), VideoDetailInfo.class);
                startActivity(intent);
            }
            @Override
            public void ItemLongClickListener(View view, int position) {
            }
        });
        //回车查询事件
        net_video_search_name_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action with non-blank text starts a search. The
                // untrimmed text is sent, so leading and trailing spaces reach the query encoded.
                if (actionId == EditorInfo.IME_ACTION_DONE && net_video_search_name_input.getText().toString() != null && !net_video_search_name_input.getText().toString().trim().equals("")) {
                    net_detail_loading_block.setVisibility(View.VISIBLE);
                    if(mVideoDetailInfo.size()>0) {
                        // The old rows are dropped at once so they do not stay visible while the
                        // search runs.
                        mVideoDetailInfo.removeAll(mVideoDetailInfo);
                        rv_detail_adapter.notifyDataSetChanged();
                    }
                    search_target_video(net_video_search_name_input.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the system's default Done
                // handling still runs.
                return false;
            }
        });
        //下拉刷新更新视频列表recycleview
        swipe_Refresh_net_detail_video.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is refused while a download is being polled. Clearing the list would
                // take the row being downloaded out of the list.
                if(is_downloading==false) {
                    if(mVideoDetailInfo.size()>0) {
                        mVideoDetailInfo.removeAll(mVideoDetailInfo);
                        rv_detail_adapter.notifyDataSetChanged();
                    }
                    // This is the same recommended list that initData loads. Its result replaces
                    // the list through ONE.
                    String search_url = VideoMusicConstants.SERVER + "/video/video_recommend_list/";
                    video_detail_info_data(search_url);
                }else{
                    // The spinner is stopped here, because no fetch will end it.
                    swipe_Refresh_net_detail_video.setRefreshing(false);
                    Toast.makeText(getContext(),"当前存在下载任务，请稍后刷新",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //加载分类视频列表切换
        swipe_Refresh_net_classify_list_video.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The total is reset with the list. The fetch sets it again when it ends.
                net_video_number=0;
                if(mVideoClassifyList.size()>0) {
                    mVideoClassifyList.removeAll(mVideoClassifyList);
                    rv_list_adapter.notifyDataSetChanged();
                }
                String search_url = VideoMusicConstants.videoClassifyOrderUrl;
                String device_id= APPInfoUtils.getIMEIDeviceId(getContext());
                // The placeholder in the query is replaced with the device id returned by
                // APPInfoUtils, or left empty when it cannot be read (null).
                search_url=search_url.replace("arg_phone_number",device_id == null ? "" : device_id);

                // The result arrives through TWO or FOUR, and both end the refresh spinner and
                // hide the loading block.
                video_classify_List_data(search_url);
            }
        });
        return view;
    }

    /**
     * Creates the lists before the adapters are given them, then starts both fetches. The category
     * URL is built the same way the category refresh builds it.
     */
    private void initData() {
        lists = new ArrayList<>();
        mVideoClassifyList=new ArrayList<>();
        mVideoDetailInfo=new ArrayList<>();
        downloadPositionManages=new ArrayList<>();
        //加载视频分类信息
        String search_url = VideoMusicConstants.videoClassifyOrderUrl;
        String device_id= APPInfoUtils.getIMEIDeviceId(getContext());
        search_url=search_url.replace("arg_phone_number",device_id == null ? "" : device_id);
        video_classify_List_data(search_url);
        //加载视频详情信息
        String url = VideoMusicConstants.SERVER + "/video/video_recommend_list/";
        video_detail_info_data(url);
    }

    /**
     * Handles the search button with the same rule as the Done action. Blank input does nothing;
     * otherwise the list is emptied and a search starts.
     */
    @Override
    public void onClick(View view) {
        int view_id = view.getId();
        switch (view_id) {
            case R.id.tv_search:
                if (net_video_search_name_input.getText().toString() != null && !net_video_search_name_input.getText().toString().trim().equals("")) {
                    net_detail_loading_block.setVisibility(View.VISIBLE);
                    if(mVideoDetailInfo.size()>0) {
                        mVideoDetailInfo.removeAll(mVideoDetailInfo);
                        rv_detail_adapter.notifyDataSetChanged();
                    }
                    search_target_video(net_video_search_name_input.getText().toString());
                }
                break;
        }
    }

    /**
     * Fetches the recommended list on a new thread and sends its rows with ONE, which puts them in
     * mVideoDetailInfo. A non-200 response still sends ONE with no rows. An IOException sends
     * FIVE. Any other failure, such as a missing JSON key, is logged and sends ONE with no rows.
     */
    private void video_detail_info_data(String search_url) {
        String searchUrl = search_url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows are collected here and handed to the main thread in DEAL_DATA_FLAG_ONE.
                List<VideoDetailBean> rows = new ArrayList<>();
                try {
                    URL url = new URL(searchUrl);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    // Connecting may take up to 3 s and each read up to 30 s. Running out of
                    // either throws a SocketTimeoutException, which is an IOException, so FIVE is
                    // sent.
                    httpURLConnection.setConnectTimeout(3000);
                    httpURLConnection.setReadTimeout(30000);
                    httpURLConnection.connect();
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String result = VideoMusicConstants.convertStreamToString(httpURLConnection.getInputStream());
                        JSONObject jsonObject1 = new JSONObject(result);
                        // A data value that is not an array throws ClassCastException here, and
                        // the generic catch handles it.
                        JSONArray data_Array = (JSONArray) jsonObject1.get("data");
                        Log.d(TAG, data_Array.toString());
                        for (int i = 0; i < data_Array.length(); i++) {
                            String video_detail_title = data_Array.getJSONObject(i).getString("video_detail_title");
                            String video_detail_singer = data_Array.getJSONObject(i).getString("video_detail_singer");
                            String video_detail_path = data_Array.getJSONObject(i).getString("video_detail_path");
                            String video_detail_type = data_Array.getJSONObject(i).getString("video_detail_type");
                            // When the file is already in its type folder, the server path is
                            // replaced with the local one. For example, type pop and title a.mp4
                            // give <external>/<FirstFolder>/<SecondVideoFolder>/pop/a.mp4, and the
                            // row is created as local (1).
                            int is_exist_video_file=getVideoISExist(video_detail_type,video_detail_title);
                            if(is_exist_video_file==1){
                                CreateFileUtil createFileUtil = new CreateFileUtil();
                                String FirstVideoFolder = Environment.getExternalStorageDirectory() + File.separator +
                                        createFileUtil.FirstFolder + File.separator;
                                String local_video_type_path = FirstVideoFolder +createFileUtil.SecondVideoFolder+ File.separator;
                                String video_detail_type_path = local_video_type_path + video_detail_type + File.separator;
                                video_detail_path = video_detail_type_path + video_detail_title;
                            }
                            // The last argument is the local flag that later decides whether the
                            // row can be played.
                            VideoDetailBean videoDetailBean = new VideoDetailBean(video_detail_title, video_detail_singer, video_detail_path, video_detail_type,is_exist_video_file);
                            rows.add(videoDetailBean);
                        }
                    }
                    Message message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_ONE;
                    message.obj = rows;
                    handler_deal_data.sendMessage(message);
                } catch (IOException e) {
                    Message message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_FIVE;
                    handler_deal_data.sendMessage(message);
                } catch (Exception e){
                    Log.d(TAG, "search fail:" + e.getMessage());
                    e.printStackTrace();
                    // A malformed reply ends the loading with no rows.
                    Message message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_ONE;
                    message.obj = new ArrayList<VideoDetailBean>();
                    handler_deal_data.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Uses the same request and parsing as video_detail_info_data, but against the search URL with
     * the keyword put in place of arg_s. The matched rows replace the list through ONE, a non-200
     * reply or a malformed reply sends ONE with no rows, and an IOException sends FIVE.
     */
    private void search_target_video(String match_key) {
        // the keyword is encoded so that characters such as '&' or '#' stay part of the query value
        String searchUrl = VideoMusicConstants.SearchVideoUrl.replace("arg_s", Uri.encode(match_key));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows are collected here and handed to the main thread in DEAL_DATA_FLAG_ONE.
                List<VideoDetailBean> rows = new ArrayList<>();
                try {
                    URL url = new URL(searchUrl);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setConnectTimeout(3000);
                    httpURLConnection.setReadTimeout(30000);
                    httpURLConnection.connect();
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String result = VideoMusicConstants.convertStreamToString(httpURLConnection.getInputStream());
                        JSONObject jsonObject1 = new JSONObject(result);
                        JSONArray data_Array = (JSONArray) jsonObject1.get("data");
                        Log.d(TAG, data_Array.toString());
                        for (int i = 0; i < data_Array.length(); i++) {
                            String video_detail_title = data_Array.getJSONObject(i).getString("video_detail_title");
                            String video_detail_singer = data_Array.getJSONObject(i).getString("video_detail_singer");
                            String video_detail_path = data_Array.getJSONObject(i).getString("video_detail_path");
                            String video_detail_type = data_Array.getJSONObject(i).getString("video_detail_type");
                            int is_exist_video_file=getVideoISExist(video_detail_type,video_detail_title);
                            if(is_exist_video_file==1){
                                CreateFileUtil createFileUtil = new CreateFileUtil();
                                String FirstVideoFolder = Environment.getExternalStorageDirectory() + File.separator +
                                        createFileUtil.FirstFolder + File.separator;
                                String local_video_type_path = FirstVideoFolder +createFileUtil.SecondVideoFolder+ File.separator;
                                String video_detail_type_path = local_video_type_path + video_detail_type + File.separator;
                                video_detail_path = video_detail_type_path + video_detail_title;
                            }
                            VideoDetailBean videoDetailBean = new VideoDetailBean(video_detail_title, video_detail_singer, video_detail_path, video_detail_type,is_exist_video_file);
                            rows.add(videoDetailBean);
                        }
                    }
                    Message message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_ONE;
                    message.obj = rows;
                    handler_deal_data.sendMessage(message);
                } catch (IOException e) {
                    Message message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_FIVE;
                    handler_deal_data.sendMessage(message);
                } catch (Exception e){
                    Log.d(TAG, "search fail:" + e.getMessage());
                    e.printStackTrace();
                    // A malformed reply ends the loading with no rows.
                    Message message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_ONE;
                    message.obj = new ArrayList<VideoDetailBean>();
                    handler_deal_data.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Fetches the categories on a new thread. Success or a non-200 response sends TWO with the
     * categories, and an IOException sends FOUR. Other exceptions are logged and send TWO with no
     * categories.
     */
    private void video_classify_List_data(String search_url) {
        String searchUrl = search_url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Categories and their total are collected here and handed to the main thread
                // in DEAL_DATA_FLAG_TWO.
                List<VideoListBean> rows = new ArrayList<>();
                // total only grows inside the loop, so a non-200 status sends 0 with no
                // categories.
                int total = 0;
                try {
                    URL url = new URL(searchUrl);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setConnectTimeout(3000);
                    httpURLConnection.setReadTimeout(30000);
                    httpURLConnection.connect();
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String result = VideoMusicConstants.convertStreamToString(httpURLConnection.getInputStream());
                        JSONObject jsonObject1 = new JSONObject(result);
                        JSONArray data_Array = (JSONArray) jsonObject1.get("data");
                        Log.d(TAG, data_Array.toString());
                        for (int i = 0; i < data_Array.length(); i++) {
                            String video_list_title = data_Array.getJSONObject(i).getString("video_list_title");
                            String video_list_img_path = data_Array.getJSONObject(i).getString("video_list_img_path");
                            String video_list_is_pay = data_Array.getJSONObject(i).getString("video_list_is_pay");
                            String video_list_num = data_Array.getJSONObject(i).getString("video_list_num");
                            // A video_list_num that is not an integer throws here. The generic
                            // catch handles it and sends TWO with no categories.
                            total += Integer.parseInt(video_list_num);
                            VideoListBean videoListBean = new VideoListBean(video_list_title, video_list_img_path, video_list_is_pay, video_list_num);
                            rows.add(videoListBean);
                        }
                    }
                    Message message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_TWO;
                    message.obj = rows;
                    message.arg1 = total;
                    handler_deal_data.sendMessage(message);
                } catch (IOException e) {
                    Message message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_FOUR;
                    handler_deal_data.sendMessage(message);
                } catch (Exception e){
                    Log.d(TAG, "search fail:" + e.getMessage());
                    e.printStackTrace();
                    Message message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_TWO;
                    message.obj = new ArrayList<VideoListBean>();
                    handler_deal_data.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Returns 1 when the type folder under <external>/<FirstFolder>/<SecondVideoFolder>/ holds an
     * entry whose name equals the title, and 0 otherwise. A folder that is missing or is not a
     * directory makes listFiles return null, which gives 0. Only names are compared, so the
     * entry's kind and size are not checked.
     */
    private int getVideoISExist(String video_detail_type,String video_detail_title) {
        int is_exist=0;
        CreateFileUtil createFileUtil = new CreateFileUtil();
        String FirstVideoFolder = Environment.getExternalStorageDirectory() + File.separator +
                createFileUtil.FirstFolder + File.separator;
        String local_video_type_path = FirstVideoFolder +createFileUtil.SecondVideoFolder+ File.separator;
        String video_detail_type_path = local_video_type_path + video_detail_type + File.separator;
        File sourceFile = new File(video_detail_type_path);
        File[] listFiles = sourceFile.listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                String element = listFiles[i].getName();
                // equals is case-sensitive, so A.mp4 does not match a.mp4.
                if (video_detail_title.equals(element)) {
                    is_exist=1;
                    break;
                }
            }
        } else {
            is_exist=0;
        }
        return is_exist;
    }

    /**
     * Returns true only when the type folder resolves inside the base video folder and the title
     * resolves to a file inside that type folder. Null input or an IOException while resolving
     * paths gives false.
     */
    private boolean isInVideoFolder(String video_detail_type, String file_name) {
        if (video_detail_type == null || file_name == null) {
            return false;
        }
        CreateFileUtil createFileUtil = new CreateFileUtil();
        File baseFolder = new File(Environment.getExternalStorageDirectory(),
                createFileUtil.FirstFolder + File.separator + createFileUtil.SecondVideoFolder);
        File typeFolder = new File(baseFolder, video_detail_type);
        File target = new File(typeFolder, file_name);
        try {
            // Canonical paths resolve . and .. and links before comparing, so a type of ../other
            // or a title of ../../x fails the prefix test. The trailing separator stops a sibling
            // folder whose name merely starts with the base folder's name from passing.
            String basePath = baseFolder.getCanonicalPath() + File.separator;
            String typePath = typeFolder.getCanonicalPath();
            return typePath.startsWith(basePath)
                    && target.getCanonicalPath().startsWith(typePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Queues the file with the system DownloadManager into the type folder of the row at
     * progress_position, then stores the returned id on that row. It repeats the folder check, so
     * a bad title is refused even when this is called directly.
     */
    public void downLoadMuisc(String downloadUrl,String musicTitle) {
        if (!isInVideoFolder(mVideoDetailInfo.get(progress_position).getVideo_detail_type(), musicTitle)) {
            return;
        }
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Both Wi-Fi and mobile data may carry the download.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's extension. getMimeTypeFromExtension returns null for
        // an extension it does not know.
        String extension = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        request.setMimeType(mimeType);
        // 设置显示在状态栏的通知名称
        request.setTitle("视频下载");
        // 设置状态栏中显示Notification
        request.setShowRunningNotification(true);
        //设置描述（状态栏）
        request.setDescription("视频下载中...");
        request.setVisibleInDownloadsUi(true);
        // The destination is set only when external storage is mounted. The type folder is created
        // first so the download has a directory to write into. Otherwise DownloadManager uses its
        // default location, and the completion check in the handler will not find the file.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            CreateFileUtil createFileUtil = new CreateFileUtil();
            String FirstVideoFolder = Environment.getExternalStorageDirectory() + File.separator +
                    createFileUtil.FirstFolder + File.separator;
            String local_video_type_path = FirstVideoFolder +createFileUtil.SecondVideoFolder+ File.separator;
            String video_detail_type_path = local_video_type_path + mVideoDetailInfo.get(progress_position).getVideo_detail_type() + File.separator;
            File LocalSavePath = new File(video_detail_type_path);
            if (!LocalSavePath.exists()) {
                LocalSavePath.mkdirs();
            }
            // The first argument is a folder relative to the external storage root and the second
            // is the file name. The result matches the path getVideoISExist scans, for example
            // <FirstFolder>/<SecondVideoFolder>/pop/a.mp4.
            request.setDestinationInExternalPublicDir(createFileUtil.FirstFolder+File.separator+
                    createFileUtil.SecondVideoFolder+File.separator+
                    mVideoDetailInfo.get(progress_position).getVideo_detail_type(), musicTitle);
        }
        mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once while the system service runs the download, so progress can only
        // be learned by querying this id.
        mDownloadId = mDownloadManager.enqueue(request);
        mVideoDetailInfo.get(progress_position).setmDownloadId(mDownloadId);
    }

    /**
     * Polls one download every 200 ms and posts each percent to the handler, together with the
     * row it was started for. It stops once the percent reaches 100 or more, or the download
     * fails (-1).
     */
    private void downloadProgress(long download_id) {
        // The row is taken before the thread starts, so a later click that changes
        // progress_position does not redirect this poller.
        final VideoDetailBean row = mVideoDetailInfo.get(progress_position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Set on every pass while polling, so the detail refresh is refused until
                        // this loop ends.
                        is_downloading=true;
                        final int percent = getDownloadPercent(download_id);
                        Message message = Message.obtain();
                        Bundle data = new Bundle();
                        message.what = DEAL_DATA_FLAG_ZERO;
                        message.obj = row;
                        data.putInt("progress", percent);
                        message.setData(data);
                        handler_deal_data.sendMessage(message);
                        // Polling stops on completion or failure. Pending, running or paused
                        // downloads keep returning their current percent, so the loop goes on.
                        if (percent >= 100 || percent < 0) {
                            is_downloading=false;
                            break;
                        }
                        // Waiting 200 ms between queries gives about five progress messages per
                        // second.
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    // When interrupted, the row is set back to waiting without a redraw, so the
                    // change shows on the next notifyDataSetChanged.
                    is_downloading=false;
                    row.setDeal_wait(1);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the share of bytes received as a whole percent, rounded down. For example, 2,500,000
     * of 10,000,000 bytes gives 25. It returns 0 while the total size is not known, and -1 when
     * the download failed or no row matches the id. The cursor is closed on every path.
     */
    private int getDownloadPercent(long downloadId) {
        // Filtering by one id gives at most one row.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = mDownloadManager.query(query);
        try {
            // The status is checked first, so a failed download never reports its partial bytes.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED) {
                // The product is computed in long before the cast, so files above about 21 MB
                // (2^31 / 100 bytes) do not overflow.
                int columnBytesDLSoFar = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                //获取下载文件总大小
                long bytesTotle = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                //获取下载文件当前大小
                long bytesDLSofar = cursor.getLong(columnBytesDLSoFar);
                //两者相除得到百分数
                return bytesTotle > 0 ? (int) (bytesDLSofar * 100 / bytesTotle) : 0;
            }
            return -1;
        } finally {
            cursor.close();
        }
    }
}
