/*
 * Shows the videos of one category, named by an IntentData extra, in a two-column grid. A worker
 * thread fetches the rows over HTTP and hands them to the main thread through handler_deal_data.
 * Tapping a row's download control checks that the target path stays under the app's video folder,
 * queues the file with DownloadManager, and starts a poller thread. The poller posts percentages
 * to the same handler, which updates the row's wait, progress and local-path state. Tapping a
 * downloaded row opens VideoPlayerActivity with its local path, and swipe-to-refresh is blocked
 * while is_downloading is set.
 */
package com.example.cursorspectrum;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.DataBean.VideoDetailBean;
import com.example.cursorspectrum.HttpsUtils.VideoMusicConstants;
import com.example.cursorspectrum.VideoPlayer.VideoPlayerActivity;
import com.example.cursorspectrum.utils.APPInfoUtils;
import com.example.cursorspectrum.utils.CreateFileUtil;
import com.example.cursorspectrum.utils.RecycleViewUtils.RecyclerVideoDetailAdapter;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDetailInfo extends AppCompatActivity {

    private TextView tv_detail_title;
    private TextView tv_detail_num;
    private RecyclerView rv_video_detail_info;
    /**
     * The adapter draws from this list. It is emptied and refilled in place, never reassigned, so
     * the adapter built in onCreate keeps seeing the current rows.
     */
    private List<VideoDetailBean> mVideoDetailInfo;
    private RecyclerVideoDetailAdapter rv_detail_adapter;

    private RelativeLayout ll_no_video_detail_data;
    private TextView tv_detail_data_status;
    private ImageView iv_detail_data_status;

    private LinearLayout net_detail_loading_block;
    private SwipeRefreshLayout swipe_Refresh_net_classify_detail_video;

    /**
     * Kept so that a swipe refresh can call initData again with the same category title.
     */
    private String title_video = null;
    //处理消息的标志FLAG
    private static final int DEAL_DATA_FLAG_ZERO = 16;
    /**
     * Posted by the fetch thread with the parsed rows in msg.obj.
     */
    private static final int DEAL_DATA_FLAG_ONE = 17;
    private static final int DEAL_DATA_FLAG_TWO = 18;

    /**
     * Posted when the fetch throws an IOException, for example a connect or read timeout.
     */
    private static final int DEAL_DATA_FLAG_FOUR = 20;
    /**
     * Last percentage read by the handler, from -1 up to 100.
     */
    private int current_progress = 0;
    /**
     * Index of the row whose download control was tapped last. downLoadMuisc and downloadProgress
     * both read it, so they must run right after the click listener sets it.
     */
    private int progress_position = 0;

    //是否处于下载状态
    private Boolean is_downloading = false;
    //视频下载管理
    private DownloadManager mDownloadManager;
    /**
     * Id of the most recently queued download. Each row also keeps its own id through
     * setmDownloadId, and that per-row id is what gets polled.
     */
    private static long mDownloadId;

    /**
     * initUI must run before any view is touched. initData starts the fetch before the adapter
     * below exists; this works because the rows are only applied when the main thread handles the
     * message, after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail_info);
        initUI();
        this.mVideoDetailInfo = new ArrayList<>();

        //接收传递的数据表头信息
        Intent intent = getIntent();
        // The starting Intent must carry an IntentData under "intentData"; its title drives both
        // the request and the header.
        IntentData intentData = intent.getParcelableExtra("intentData");
        title_video = intentData.getTitle();
        initData(intentData.getTitle());

        swipe_Refresh_net_classify_detail_video.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is refused while a download runs, because the refresh empties
                // mVideoDetailInfo and the row being downloaded would leave the list.
                if(is_downloading==false) {
                    if (mVideoDetailInfo.size() > 0) {
                        // removeAll with the list itself as argument empties it, the same as
                        // clear.
                        mVideoDetailInfo.removeAll(mVideoDetailInfo);
                        rv_detail_adapter.notifyDataSetChanged();
                    }
                    // The new result replaces the list again when DEAL_DATA_FLAG_ONE is handled.
                    initData(title_video);
                }else {
                    //暂时不能进行刷新操作，提供反馈信息
                    swipe_Refresh_net_classify_detail_video.setRefreshing(false);
                    Toast.makeText(VideoDetailInfo.this, "当前存在下载任务，请稍后刷新", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_detail_title.setText(intentData.getTitle());
        tv_detail_num.setText("共 " + intentData.getNum() + " 首");
        // num is compared as a string, so only exactly "0" shows the empty panel up front.
        // DEAL_DATA_FLAG_ONE later sets this visibility again from the real row count.
        if(intentData.getNum().equals("0")){
            ll_no_video_detail_data.setVisibility(View.VISIBLE);
        }else{
            ll_no_video_detail_data.setVisibility(View.GONE);
        }

        rv_video_detail_info.setItemAnimator(new DefaultItemAnimator());
        //分为两列进行数据展示
        rv_video_detail_info.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter gets the same list object, so notifyDataSetChanged is enough to show changes
        // to it.
        rv_detail_adapter = new RecyclerVideoDetailAdapter(VideoDetailInfo.this, mVideoDetailInfo);
        rv_video_detail_info.setAdapter(rv_detail_adapter);

        //列表内容的单击下载事件
        rv_detail_adapter.setOnItemMusicClickListener(new RecyclerVideoDetailAdapter.onLoadVideoListener() {
            @Override
            public void onLoadVideoURLClick(String url, String filename,int index) {
                //改变当前列表视图进度条的状态
                progress_position = index;
                // If the type and file name would resolve outside the video folder (for example a
                // name containing ".."), the row is marked failed (-1) and nothing is queued.
                if (!isInsideVideoFolder(mVideoDetailInfo.get(progress_position).getVideo_detail_type(), filename)) {
                    mVideoDetailInfo.get(progress_position).setDeal_wait(-1);
                    rv_detail_adapter.notifyDataSetChanged();
                    return;
                }
                // deal_wait 1 is the waiting state, 0 downloading and -1 failed; the handler moves
                // the row between them as readings arrive.
                mVideoDetailInfo.get(progress_position).setDeal_wait(1);
                // downLoadMuisc stores the new DownloadManager id on this row, which is why
                // getmDownloadId is read only after that call.
                rv_detail_adapter.notifyDataSetChanged();
                //将视频下载至本地
                downLoadMuisc(url,filename);
                //显示下载进度
                downloadProgress(mVideoDetailInfo.get(progress_position).getmDownloadId());
            }

            @Override
            public void onDeleteItemClick(Boolean is_delete,final int index,final String filepath) {

            }
        });

        //列表单击播放本地视频事件
        rv_detail_adapter.setOnClickListener(new RecyclerVideoDetailAdapter.OnItemClickListener() {
            @Override
            public void ItemClickListener(View v, int position) {
                // is_local_net is 1 only when getVideoISExist found the file on disk;
                // video_detail_path then holds the local path instead of the server one.
                if(mVideoDetailInfo.get(position).getIs_local_net()==1) {
                    Intent intentVideo;
                    intentVideo = new Intent();
                    intentVideo.putExtra("intentData",new IntentData(mVideoDetailInfo.get(position).getVideo_detail_title(),mVideoDetailInfo.get(position).getVideo_detail_path()));
                    intentVideo.setClass(getApplicationContext(), VideoPlayerActivity.class);
                    startActivity(intentVideo);
                }else {
                    Toast.makeText(getApplicationContext(),"请先下载视频",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void ItemLongClickListener(View v, int position) {

            }
        });

    }

    /**
     * Created without a Looper argument on the activity's main thread, so every case below runs on
     * the UI thread. All list and view changes from the worker threads go through here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_deal_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data;
            data = new Bundle();
            switch (msg.what) {
                case DEAL_DATA_FLAG_ZERO:
                    data = msg.getData();
                    // progress is a percentage. 0 means the download has not started yet, and -1
                    // that it failed. The row is the one the poller was started for (msg.obj).
                    current_progress = data.getInt("progress");
                    VideoDetailBean row = (VideoDetailBean) msg.obj;
                    // Clamped so that a failure (-1) shows as an empty bar rather than a negative
                    // one.
                    row.setProgress(Math.max(current_progress, 0));
                    //进度尚未开始时显示等待状态，下载失败时显示失败并可重新下载
                    if (current_progress < 0) {
                        // Clearing the flag here lets swipe refresh work again after a failed
                        // download.
                        is_downloading = false;
                        row.setDeal_wait(-1);
                    } else if (current_progress == 0) {
                        row.setDeal_wait(1);
                    } else {
                        row.setDeal_wait(0);
                    }
                    //下载成功则动态修改标志
                    if (current_progress==100){
                        is_downloading = false;
                        row.setSuccess_flag(1);
                        // Success only counts if a file whose name equals the row's title is found
                        // in the type folder. A file saved under another name leaves the row
                        // marked failed.
                        int is_local = getVideoISExist(row.getVideo_detail_type(),row.getVideo_detail_title());
                        if (is_local==1){
                            CreateFileUtil createFileUtil = new CreateFileUtil();
                            // The path is built the same way getVideoISExist and the fetch thread
                            // build it, so the player opens the file that was found.
                            String first_folder = Environment.getExternalStorageDirectory()+File.separator+createFileUtil.FirstFolder+File.separator;//定义需要创建的第一层文件夹目标
                            String second_folder_music = first_folder+createFileUtil.SecondVideoFolder+File.separator;
                            String thrid_folder = second_folder_music+row.getVideo_detail_type()+File.separator;
                            String filepath = thrid_folder+row.getVideo_detail_title();
                            row.setVideo_detail_path(filepath);
                            row.setIs_local_net(is_local);
                        }else{
                            row.setDeal_wait(-1);
                        }
                    }
                    rv_detail_adapter.notifyDataSetChanged();
                    break;
                // Sent after any HTTP response, including non-200 codes and malformed replies
                // that bring no rows. This case and DEAL_DATA_FLAG_FOUR both end the loading and
                // refresh indicators.
                case DEAL_DATA_FLAG_ONE:
                    // The fetched rows (msg.obj) replace the list here on the main thread.
                    mVideoDetailInfo.clear();
                    // The rows come from the fetch thread, which never touches mVideoDetailInfo
                    // itself.
                    mVideoDetailInfo.addAll((List<VideoDetailBean>) msg.obj);
                    ll_no_video_detail_data.setVisibility(mVideoDetailInfo.isEmpty() ? View.VISIBLE : View.GONE);
                    net_detail_loading_block.setVisibility(View.GONE);
                    //刷新完毕，修正刷新标识
                    swipe_Refresh_net_classify_detail_video.setRefreshing(false);
                    rv_detail_adapter.notifyDataSetChanged();
                    break;
                case DEAL_DATA_FLAG_FOUR:
                    // The error icon and text reuse the empty-state panel; the existing list
                    // contents are left as they were.
                    ll_no_video_detail_data.setVisibility(View.VISIBLE);
                    iv_detail_data_status.setImageResource(R.mipmap.icon_net_error);
                    tv_detail_data_status.setText("网络请求超时,请检查网络");
                    net_detail_loading_block.setVisibility(View.GONE);
                    swipe_Refresh_net_classify_detail_video.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * The loading block stays visible until the first DEAL_DATA_FLAG_ONE or DEAL_DATA_FLAG_FOUR
     * hides it.
     */
    private void initUI(){
        tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
        tv_detail_num = (TextView) findViewById(R.id.tv_detail_num);
        rv_video_detail_info = (RecyclerView) findViewById(R.id.rv_video_detail_info);

        ll_no_video_detail_data = (RelativeLayout) findViewById(R.id.ll_no_video_detail_data);
        tv_detail_data_status = (TextView) findViewById(R.id.tv_detail_data_status);
        iv_detail_data_status = (ImageView) findViewById(R.id.iv_detail_data_status);
        swipe_Refresh_net_classify_detail_video = (SwipeRefreshLayout) findViewById(R.id.swipe_Refresh_net_classify_detail_video);

        net_detail_loading_block = (LinearLayout) findViewById(R.id.net_detail_loading_block);
        net_detail_loading_block.setVisibility(View.VISIBLE);
    }

    private void initData(String string_substance){
        // The placeholders in the template URL are replaced with real values.
        String request_url = VideoMusicConstants.videoDetailOrderTypeUrl;
        //替换请求url中的实际参数
        //设备号读不到(null)时留空
        String device_id = APPInfoUtils.getIMEIDeviceId(getApplicationContext());
        request_url = request_url.replace("arg_phone_number", device_id == null ? "" : device_id);
        // The category is percent-encoded so spaces and non-ASCII characters survive in the query,
        // e.g. "Pop Music" becomes "Pop%20Music".
        request_url = request_url.replace("arg_video_type", Uri.encode(string_substance));
        video_detail_info_data(request_url);

    }

    /**
     * Each call starts its own thread with no cancellation. If two fetches overlap, the one
     * handled last decides the list, because each DEAL_DATA_FLAG_ONE clears the list before
     * adding.
     */
    private void  video_detail_info_data(String string_url){
        final String searchUrl = string_url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows are collected here and handed to the main thread in DEAL_DATA_FLAG_ONE.
                List<VideoDetailBean> rows = new ArrayList<>();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(searchUrl).openConnection();
                    connection.setRequestMethod("GET");
                    // Connect waits up to 3 s and each read up to 30 s. A timeout throws
                    // SocketTimeoutException, an IOException, so it ends in DEAL_DATA_FLAG_FOUR.
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(30000);
                    connection.connect();
                    Message message;
                    switch (connection.getResponseCode()) {
                        case HttpURLConnection.HTTP_OK:
                            String json = VideoMusicConstants.convertStreamToString(connection.getInputStream());
                            JSONObject jsonObject = new JSONObject(json);
                            // A reply with no "data" array throws, and the general catch below
                            // then posts an empty list.
                            JSONArray data_Array = (JSONArray) jsonObject.get("data");

                            Log.d(TAG, data_Array.toString());
                            for (int i = 0; i < data_Array.length(); i++) {
                                // Every item needs all four string fields; one missing field
                                // aborts the whole parse and gives an empty list.
                                String video_title = data_Array.getJSONObject(i).getString("video_detail_title");
                                String video_singer = data_Array.getJSONObject(i).getString("video_detail_singer");
                                String video_detail_path = data_Array.getJSONObject(i).getString("video_detail_path");
                                String video_detail_type = data_Array.getJSONObject(i).getString("video_detail_type");

                                // The disk lookup runs here on the worker thread, one folder
                                // listing per row.
                                int is_local_net = getVideoISExist(video_detail_type,video_title);
                                if(is_local_net==1){
                                    CreateFileUtil createFileUtil = new CreateFileUtil();
                                    String first_folder = Environment.getExternalStorageDirectory()+File.separator+createFileUtil.FirstFolder+File.separator;//定义需要创建的第一层文件夹目标
                                    String second_folder_music = first_folder+createFileUtil.SecondVideoFolder+File.separator;
                                    String thrid_folder = second_folder_music+video_detail_type+File.separator;
                                    // For a row already on disk, the server path is swapped for
                                    // the local file path so the player can open it.
                                    video_detail_path = thrid_folder+video_title;
                                }
                                rows.add(new VideoDetailBean(video_title,video_singer,video_detail_path,video_detail_type,is_local_net));
                            }
                            break;
                        default:
                            break;
                    }
                    // The rows above travel with this message and are put in the list by
                    // DEAL_DATA_FLAG_ONE.
                    message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_ONE;
                    message.obj = rows;
                    handler_deal_data.sendMessage(message);

                } catch (IOException e){
                    // Covers connection failures such as an unreachable host or a timeout, and
                    // shows the network-error panel.
                    Message message;
                    message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_FOUR;
                    handler_deal_data.sendMessage(message);
                } catch (Exception e) {
                    // Other exceptions, such as malformed JSON, are logged and end the loading
                    // with no rows, so the empty state shows.
                    Log.d(TAG, "search fail:" + e.getMessage());
                    e.printStackTrace();
                    Message message;
                    message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_ONE;
                    message.obj = new ArrayList<VideoDetailBean>();
                    handler_deal_data.sendMessage(message);
                }
            }
        }).start();
    }

    //判断当前视频是否存在
    private int getVideoISExist(String video_type,String video_title){
        // Lists <external storage>/FirstFolder/SecondVideoFolder/<type>/ and returns 1 if an
        // entry's name equals the title exactly, otherwise 0. For example, type "mv" and title
        // "a.mp4" give 1 only if .../mv/a.mp4 exists; a missing folder makes listFiles return
        // null, which gives 0.
        CreateFileUtil createFileUtil = new CreateFileUtil();
        String first_folder = Environment.getExternalStorageDirectory()+File.separator+createFileUtil.FirstFolder+File.separator;//定义需要创建的第一层文件夹目标
        String second_folder_music = first_folder+createFileUtil.SecondVideoFolder+File.separator;
        String thrid_folder = second_folder_music+video_type+File.separator;
        //遍历三级目录下已下载的视频文件
        File file = new File(thrid_folder);
        File[] videos = file.listFiles();
        if (videos==null){
            return 0;
        }
        for (int i=0;i<videos.length;i++){
            if (video_title.equals(videos[i].getName())){
                return 1;
            }
        }
        return 0;
    }

    /**
     * getCanonicalPath resolves ".." and symbolic links, so type "mv" with name "../../x.mp4"
     * lands outside the base and gives false. Adding the separator to the base stops a sibling
     * folder that shares the prefix from passing. A null argument or an IOException also gives
     * false.
     */
    private boolean isInsideVideoFolder(String video_type, String file_name) {
        if (video_type == null || file_name == null) {
            return false;
        }
        CreateFileUtil createFileUtil = new CreateFileUtil();
        File base = new File(Environment.getExternalStorageDirectory(), createFileUtil.FirstFolder + File.separator + createFileUtil.SecondVideoFolder);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            File target = new File(new File(base, video_type), file_name);
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses the row at progress_position for the type folder, so the click listener must set that
     * index first. The folder check repeats here for any caller that skips the listener.
     */
    public void downLoadMuisc(String URL,String FILE_NAME) {
        if (!isInsideVideoFolder(mVideoDetailInfo.get(progress_position).getVideo_detail_type(), FILE_NAME)) {
            return;
        }
        Uri resource = Uri.parse(URL);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        // The download may use mobile data or Wi-Fi, including while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(true);
        // The MIME type is guessed from the URL's extension; an unknown extension yields null.
        String mimeString = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(URL));
        request.setMimeType(mimeString);
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        request.setTitle("视频下载");
        request.setDescription("视频下载中...");
        // A destination is set only when external storage is mounted; otherwise the request goes
        // out without one.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            CreateFileUtil createFileUtil = new CreateFileUtil();
            String first_folder = Environment.getExternalStorageDirectory()+File.separator+createFileUtil.FirstFolder+File.separator;//定义需要创建的第一层文件夹目标
            String second_folder_music = first_folder+createFileUtil.SecondVideoFolder+File.separator;
            String thrid_folder = second_folder_music+mVideoDetailInfo.get(progress_position).getVideo_detail_type()+File.separator;
            File files = new File(thrid_folder);
            // The type folder is created first so the destination set next points at an existing
            // directory.
            if (!files.exists()){
                files.mkdirs();
            }
            // This relative path matches the folder getVideoISExist lists, so the finished file is
            // found only when FILE_NAME equals the row's title.
            request.setDestinationInExternalPublicDir(createFileUtil.FirstFolder+File.separator+createFileUtil.SecondVideoFolder+File.separator+mVideoDetailInfo.get(progress_position).getVideo_detail_type(), FILE_NAME);
        }
        mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // enqueue returns the id that getDownloadPercent filters on. It is kept both in the static
        // field and on the row.
        mDownloadId = mDownloadManager.enqueue(request);
        mVideoDetailInfo.get(progress_position).setmDownloadId(mDownloadId);
    }

    //查询下载进度
    private void downloadProgress(final long downloadId){
        // Each poller keeps the row it was started for, so its readings land on that row.
        final VideoDetailBean row = mVideoDetailInfo.get(progress_position);
        // Each tap starts a separate poller thread for its own download id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Polls every 200 ms and posts each reading to the handler until progress
                    // reaches 100 or the download fails (-1).
                    while (true) {
                        // Set on every pass, so refresh stays blocked for as long as this loop is
                        // polling.
                        is_downloading = true;
                        int progress = 0;
                        progress = getDownloadPercent(downloadId);
                        Message msg = Message.obtain();
                        Bundle data = new Bundle();
                        msg.what = DEAL_DATA_FLAG_ZERO;
                        msg.obj = row;
                        data.putInt("progress", progress);
                        msg.setData(data);
                        handler_deal_data.sendMessage(msg);
                        // Both 100 and -1 end polling; the handler has already received that final
                        // reading.
                        if (progress >= 100 || progress < 0) {
                            is_downloading = false;
                            break;
                        }
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    // An interrupt stops polling and puts the row back into the waiting state.
                    is_downloading = false;
                    row.setDeal_wait(1);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns an integer percentage. For example, 3,500,000 of 10,000,000 bytes gives 350,000,000
     * / 10,000,000 = 35, and the product is taken in long so large files do not overflow. Needs
     * mDownloadManager to have been set by downLoadMuisc.
     */
    private int getDownloadPercent(long downloadId){
        int progress = -1;
        DownloadManager.Query q = new DownloadManager.Query().setFilterById(downloadId);
        // Returns -1 when the download failed or the id has no row in DownloadManager, for
        // example after removal, and 0 while the total size is not known yet.
        Cursor cursor = mDownloadManager.query(q);
        // moveToFirst is false when the id has no row, so progress stays -1.
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED) {
            progress = 0;
            int columnBytesDLSoFar = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            long total_local = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // The total is not positive while the size is unknown, so progress stays 0 until it is
            // reported.
            if (total_local > 0) {
                progress = (int) ((cursor.getLong(columnBytesDLSoFar) * 100) / total_local);
            }
        }
        cursor.close();
        return progress;
    }

}
