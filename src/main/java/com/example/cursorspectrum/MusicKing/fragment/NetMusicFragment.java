/*
 * Runs a song search against the server on a worker thread, shows the rows in a ListView, loads
 * further pages when the adapter reports the list end, and downloads a tapped song while polling
 * its progress. Every worker thread reports through handler_deal_data with a message code: 16 for
 * download progress, 17 for the first page, 18 for a further page and 20 for a network error.
 * Search results reach mSongList only in the handler. search resets paging and builds
 * music_name_load_url, which page loads fill with the page number, and progress_position ties a
 * click to the row that its download id and progress belong to.
 */
package com.example.cursorspectrum.MusicKing.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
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

import com.example.cursorspectrum.DataBean.Song;
import com.example.cursorspectrum.HttpsUtils.VideoMusicConstants;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.adapter.NetMusicAdapter;
import com.example.cursorspectrum.utils.CreateFileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the server's songs page by page and downloads a chosen song into the music folder's
 * local/ with DownloadManager. The server answers music/item with
 * {"check_status":"1","data":[{"songId":..,"songName":..,"originSinger":..,"singer":..,
 * "typeName":..,"typeEname":..,"userImge":..,"hqurl":..}]}; any other check_status means no songs.
 */
public class NetMusicFragment extends Fragment implements View.OnClickListener {
    private TextView tv_search;
    private EditText musicNameInput;
    /**
     * Spinner shown from the start of a search or page load until the handler receives its result.
     */
    private LinearLayout loadingBlock;
    /**
     * No-data panel; tv_data_status and iv_data_status set its text and image for the empty case
     * or the network-error case.
     */
    private RelativeLayout ll_no_data;
    private TextView tv_data_status;
    private ImageView iv_data_status;
    private ListView musicListView;
    private List<Song> mSongList;
    private NetMusicAdapter netMusicAdapter;
    /**
     * The search itself fetches page 1, so loading more starts at page 2.
     */
    private int current_load_page = 2;
    /**
     * music51LoadUrl with the searched name filled in; null until the first search.
     */
    private String music_name_load_url = null;
    /**
     * False while a next page is being fetched, so the list end does not ask twice.
     */
    private Boolean loadding_state = true;
    private static final String TAG = "NetMusicFragment";

    //获取DownloadManager对象
    private DownloadManager mDownloadManager;

    //植入DownloadManager对象的标识
    private static long mDownloadId;
    /**
     * Last percentage the handler received, used only in the progress case.
     */
    private int current_progress = 0;
    /**
     * Row index of the most recent download click; downLoadMuisc stores the new download id on
     * this row.
     */
    private int progress_position = 0;

    private static final int DEAL_DATA_FLAG_ZERO = 16;
    private static final int DEAL_DATA_FLAG_ONE = 17;
    private static final int DEAL_DATA_FLAG_TWO = 18;
    private static final int DEAL_DATA_FLAG_FOUR = 20;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_net_music, container, false);
        initView(view);
        return view;
    }

    void initView(View view) {
        ll_no_data = view.findViewById(R.id.ll_no_data);
        // Visible before any search, so the empty panel shows until the first results arrive.
        ll_no_data.setVisibility(View.VISIBLE);
        tv_data_status = view.findViewById(R.id.tv_data_status);
        iv_data_status = view.findViewById(R.id.iv_data_status);
        tv_search = view.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        musicNameInput = view.findViewById(R.id.music_name_input);
        musicNameInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        musicListView = view.findViewById(R.id.lv_net_music_list);
        loadingBlock = view.findViewById(R.id.main_loading_block);
        // INVISIBLE rather than GONE keeps its layout space until the handler hides it with GONE.
        loadingBlock.setVisibility(View.INVISIBLE);

        mSongList = new ArrayList<>();
        netMusicAdapter = new NetMusicAdapter(getContext(), mSongList, musicListView);
        musicListView.setAdapter(netMusicAdapter);

        musicNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    NetMusicFragment.this.search();
                // Returning false lets the default action handling go on after the search starts.
                return false;
            }
        });

        netMusicAdapter.setOnItemMusicClickListener(new NetMusicAdapter.onLoadMusicListener() {
            // Same as the score download: each poll writes to the row it was started for, so a
            // second click does not move the first download's progress to the new row.
            @Override
            public void onLoadMusicURLClick(String url, String fileName, int position) {
                // progress_position must be set before downLoadMuisc, which stores the new
                // download id on that row, and before getmDownloadId reads it back.
                progress_position = position;
                // deal_wait 1 marks the row as waiting until the first progress update arrives.
                mSongList.get(progress_position).setDeal_wait(1);
                netMusicAdapter.notifyDataSetChanged();
                downLoadMuisc(url, fileName);
                downloadProgress(mSongList.get(progress_position).getmDownloadId());
            }

            //列表滑到底部，加载下一页
            @Override
            public void onLoadMusicClick(Boolean flag) {
                // loadding_state blocks a second load while one is in flight, and the null check
                // blocks loading before any search.
                if (flag && loadding_state && music_name_load_url != null) {
                    loadding_state = false;
                    loadingBlock.setVisibility(View.VISIBLE);
                    // arg_p in the stored URL is replaced by the page number; for example, after a
                    // search the first list end asks for page 2.
                    load_music(music_name_load_url.replace("arg_p", String.valueOf(current_load_page)), DEAL_DATA_FLAG_TWO);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                search();
                break;
        }
    }

    private void search() {
        // The panel is hidden even when the input is blank and only a toast follows.
        ll_no_data.setVisibility(View.GONE);
        String music_name_input = musicNameInput.getText().toString();
        if (!music_name_input.trim().equals("")) {
            loadingBlock.setVisibility(View.VISIBLE);
            if (mSongList.size() > 0) {
                // removeAll with the list itself as argument empties it, so the new search does
                // not append to old rows.
                mSongList.removeAll(mSongList);
                netMusicAdapter.notifyDataSetChanged();
            }
            // Reset here because a previous search may have moved the page and left loadding_state
            // false.
            current_load_page = 2;
            loadding_state = true;
            // The name is URL-encoded before it replaces arg_s; the search URL returns page 1, and
            // the stored load URL is reused for later pages.
            music_name_load_url = VideoMusicConstants.music51LoadUrl.replace("arg_s", Uri.encode(music_name_input));
            load_music(VideoMusicConstants.music51SearchUrl.replace("arg_s", Uri.encode(music_name_input)), DEAL_DATA_FLAG_ONE);
        } else {
            Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches one page of songs on a worker thread and posts the parsed rows with the given flag;
     * an IOException posts DEAL_DATA_FLAG_FOUR instead.
     */
    private void load_music(String searchUrl, int flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Song> songs = new ArrayList<>();
                try {
                    URL url = new URL(searchUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // 3 s to connect and 30 s to read; a timeout is an IOException and ends in the
                    // network-error case.
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(30000);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    // A non-200 status or a check_status other than "1" posts an empty list under
                    // the caller's flag, so a search shows no data and a page load just advances
                    // the page.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream input = connection.getInputStream();
                        String streamString = VideoMusicConstants.convertStreamToString(input);
                        JSONObject jsonObject = new JSONObject(streamString);
                        if (jsonObject.getString(VideoMusicConstants.RESPONSE_DATA_check_status).equals("1")) {
                            JSONArray resultList = (JSONArray) jsonObject.get(VideoMusicConstants.RESPONSE_DATA_data);
                            Log.d(TAG, resultList.toString());
                            for (int i = 0; i < resultList.length(); i++) {
                                JSONObject song = resultList.getJSONObject(i);
                                songs.add(new Song(song.getString("songId"),
                                        song.getString(VideoMusicConstants.RESPONSE_DATA_songName),
                                        song.getString(VideoMusicConstants.RESPONSE_DATA_originSinger),
                                        song.getString(VideoMusicConstants.RESPONSE_DATA_singer),
                                        song.getString(VideoMusicConstants.RESPONSE_DATA_typeName),
                                        song.getString(VideoMusicConstants.RESPONSE_DATA_typeEname),
                                        song.getString("userImge"),
                                        song.getString("hqurl")));
                            }
                        }
                    }
                } catch (IOException e) {
                    Message message = Message.obtain();
                    message.what = DEAL_DATA_FLAG_FOUR;
                    handler_deal_data.sendMessage(message);
                    // Returning skips the normal post, so an IOException reaches the handler once,
                    // as code 20.
                    return;
                } catch (Exception e) {
                    Log.d(TAG, "search fail:" + e.getMessage());
                    e.printStackTrace();
                }
                // The rows go to the adapter's list on the main thread, in the handler.
                Message message = Message.obtain();
                message.what = flag;
                message.obj = songs;
                handler_deal_data.sendMessage(message);
            }
        }).start();
    }

    /**
     * Enqueues the download with DownloadManager into FirstFolder/SecondMusicFolder/local in public
     * external storage, creating the folder first if it is missing.
     */
    public void downLoadMuisc(String music_url, String music_file_name) {
        //创建请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(music_url));
        //设置wifi和移动网络下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //获取文件mime类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type is looked up from the URL's file extension; an unknown extension gives
        // null.
        request.setMimeType(mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(music_url)));
        //在通知栏显示
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        // Lets the media scanner add the song, so the local tab (MediaStore) lists it.
        request.allowScanningByMediaScanner();
        request.setTitle("文件下载");
        //设置内容
        request.setDescription("歌曲下载中...");
        //判断sd卡可用
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            CreateFileUtil createDirsUtil = new CreateFileUtil();
            // A relative path: mkdirs below creates it under the external storage root, and
            // setDestinationInExternalPublicDir uses the same path under the public root.
            String localMusicFolder = createDirsUtil.FirstFolder + File.separator + createDirsUtil.SecondMusicFolder + File.separator + "local";
            File documentLocalMusic = new File(Environment.getExternalStorageDirectory() + File.separator + localMusicFolder);
            if (!documentLocalMusic.exists()) {
                documentLocalMusic.mkdirs();
            }
            //设置存储路径
            request.setDestinationInExternalPublicDir(localMusicFolder, music_file_name);
        }
        //获取DownloadManage对象
        mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        //将请求添加进去，并返回一个下载id
        mDownloadId = mDownloadManager.enqueue(request);
        // The shared mDownloadId is overwritten by the next enqueue, so each row keeps its own
        // copy of the id.
        mSongList.get(progress_position).setmDownloadId(mDownloadId);
    }

    /**
     * Polls every 200 ms and posts each percentage to the handler until it reaches 100 or the
     * download fails (-1).
     */
    private void downloadProgress(long downloadId) {
        final Song song = mSongList.get(progress_position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Every reading is posted, including 0 while the size is unknown; apart
                        // from an interrupt, the loop stops only once the value reaches 100 or
                        // turns -1.
                        int percent = getDownloadPercent(downloadId);
                        Message update_message = Message.obtain();
                        Bundle data = new Bundle();
                        update_message.what = DEAL_DATA_FLAG_ZERO;
                        data.putInt("progress", percent);
                        update_message.setData(data);
                        update_message.obj = song;
                        handler_deal_data.sendMessage(update_message);
                        if (percent >= 100 || percent < 0)
                            break;
                        // 200 ms between queries, so a download that takes 10 s sends about 50
                        // updates.
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //获取当前下载的百分比 返回int类型，下载失败或已不存在时返回-1，总大小未知时返回0
    private int getDownloadPercent(long downloadId) {
        //通过下载的id查找
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            // No row means DownloadManager no longer knows the id, which is reported as -1 like a
            // failure.
            if (cursor.moveToFirst()) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    return -1;
                }
                long byte_sum_page = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long byte_sum_get = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // The total stays -1 until the server size is known, so this returns 0 instead of
                // dividing by it.
                if (byte_sum_page <= 0)
                    return 0;
                // Multiplies before dividing in long arithmetic; for example, 1,500,000 of
                // 3,000,000 bytes gives 50.
                return (int) (byte_sum_get * 100 / byte_sum_page);
            }
            return -1;
        } finally {
            // finally closes the cursor on every return path.
            cursor.close();
        }
    }

    /**
     * Created with the no-argument constructor, the handler runs on the looper of the thread that
     * builds the fragment, where the view changes below are made.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_deal_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Progress of the row in msg.obj: zero is still waiting, 100 is done, -1
                // failed (the row shows it and can be tapped again).
                case DEAL_DATA_FLAG_ZERO:
                    current_progress = msg.getData().getInt("progress");
                    Song song = (Song) msg.obj;
                    // Negative values are clamped to 0 for the bar, and -1 is kept only in
                    // deal_wait; for example, 0 gives deal_wait 1, 37 gives 0 and -1 gives -1.
                    song.setProgress(Math.max(current_progress, 0));
                    song.setDeal_wait(current_progress < 0 ? -1 : current_progress == 0 ? 1 : 0);
                    // Only an exact 100 marks success; the poller stops there too.
                    if (current_progress == 100) {
                        song.setSuccess_flag(1);
                    }
                    netMusicAdapter.notifyDataSetChanged();
                    break;
                // Search finished: page 1 of the searched name.
                case DEAL_DATA_FLAG_ONE:
                    loadingBlock.setVisibility(View.GONE);
                    // search emptied the list before the request, so addAll here yields only page
                    // 1.
                    mSongList.addAll((List<Song>) msg.obj);
                    // The empty panel gets the no-data text and no image, which clears any image
                    // left from an earlier network error.
                    if (mSongList.isEmpty()) {
                        ll_no_data.setVisibility(View.VISIBLE);
                        iv_data_status.setImageDrawable(null);
                        tv_data_status.setText("暂无数据");
                    }
                    netMusicAdapter.notifyDataSetChanged();
                    break;
                // Next page finished.
                case DEAL_DATA_FLAG_TWO:
                    loadingBlock.setVisibility(View.GONE);
                    mSongList.addAll((List<Song>) msg.obj);
                    // The page advances only after a page result arrives, empty or not; a network
                    // error leaves it unchanged, so the next list end retries the same page.
                    current_load_page++;
                    loadding_state = true;
                    netMusicAdapter.notifyDataSetChanged();
                    break;
                // A request threw an IOException: network error notice.
                case DEAL_DATA_FLAG_FOUR:
                    loadingBlock.setVisibility(View.GONE);
                    // loadding_state is reset so loading can be retried; the existing rows stay in
                    // the list.
                    loadding_state = true;
                    ll_no_data.setVisibility(View.VISIBLE);
                    iv_data_status.setImageResource(R.mipmap.icon_net_error);
                    tv_data_status.setText("网络请求超时,请检查网络");
                    break;
                default:
                    break;
            }
        }
    };
}
