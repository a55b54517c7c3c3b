/*
 * A dialog lists audio files from the MediaStore whose paths lie under a folder built from
 * CreateFileUtil, and hands the chosen file's path and name to an OnSelectMusicListener. MusicList
 * and search_target_music both fill the shared mSongList, which the adapter was given, and then
 * post DEAL_DATA_FLAG_ONE to handler_deal_data. That handler shows or hides the empty-data view
 * and refreshes the adapter. Pull-to-refresh clears the list and reloads every song, while the
 * keyboard search action clears it and reloads only titles containing the typed text. onCreate
 * must call initView first, because every listener it sets up uses the views and the list created
 * there.
 */
package com.example.cursorspectrum.utils;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.cursorspectrum.DataBean.Song;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.adapter.LocalSelectMusicAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListViewDialog extends Dialog implements View.OnClickListener {
    private ListView lv_local_list;
    private LocalSelectMusicAdapter localSelectMusicAdapter;
    private LinearLayout ll_no_data;
    private EditText songNameInput;
    private SwipeRefreshLayout swipe_Refresh_local_music;
    /**
     * Both loaders scan only while this list is empty, so pull-to-refresh and search clear it
     * before calling them to force a fresh scan instead of keeping the current rows.
     */
    private List<Song> mSongList;
    private boolean isLoading = false;
    // 数据处理消息
    private static final int DEAL_DATA_FLAG_ZERO = 0x10;
    /**
     * Only this value is ever sent to or handled by handler_deal_data; the other two flags are
     * unused.
     */
    private static final int DEAL_DATA_FLAG_ONE = 0x11;// 数据更新
    private static final int DEAL_DATA_FLAG_TWO = 0x12;

    private Boolean is_first_visible = true;// 首次可见
    private String title;
    private String content;
    private String positiveName;
    private String negativeName;

    /**
     * Set only by the two constructors that take a theme; both loaders use it to reach the
     * ContentResolver.
     */
    private Context mContext;
    private OnSelectMusicListener listener;
    private TextView cancel;

    /**
     * Gets the dialog itself with the selected file's path and name, so the caller decides whether
     * to dismiss it; selecting a row does not close the dialog.
     */
    public interface OnSelectMusicListener{
        void onClickSelectMusic(Dialog dialog, String songURL, String fileName);
    }

    public ListViewDialog(Context context) {
        super(context);
    }

    public ListViewDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public ListViewDialog(Context context, int themeResId, OnSelectMusicListener listener){
        super(context, themeResId);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_listview_layout);
        setCanceledOnTouchOutside(false);// 外部点击不取消

        // Must run before the listener setup below, which dereferences the views, the adapter and
        // mSongList that initView creates.
        initView();

        swipe_Refresh_local_music.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isLoading) {
                    // 隐藏空数据提示，开始刷新
                    ll_no_data.setVisibility((View.GONE));
                    if (mSongList.size() > 0) {
                        // Removing the list's own elements empties it, which lets MusicList rescan
                        // instead of returning at once with the old rows.
                        mSongList.removeAll(mSongList);
                        localSelectMusicAdapter.notifyDataSetChanged();
                    }
                    // MusicList runs synchronously on this thread, so the scan is finished when it
                    // returns and the spinner can be stopped here; the adapter refresh itself
                    // arrives afterwards through the handler.
                    MusicList();
                    // 刷新完成
                    swipe_Refresh_local_music.setRefreshing(false);
                }
            }
        });

        // 只有列表滑到顶部时才允许下拉刷新
        lv_local_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // firstVisibleItem 为页面中ListView中第一条内容在ListView中的位置（从零开始）
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getChildAt takes an index among the visible child views, not an adapter
                // position; its result only matters when firstVisibleItem is 0, where both name
                // the top row, and a null child such as in an empty list also counts as being at
                // the top.
                View firstVisibleItemView = view.getChildAt(firstVisibleItem);
                // 当ListView中的内容显示在第一条，且，ListView显示在该页面的最顶端时，启动滑动刷新
                if (firstVisibleItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)) {
                    swipe_Refresh_local_music.setEnabled(true);// 启用
                } else {
                    swipe_Refresh_local_music.setEnabled(false);// 禁用
                }
            }
        });

        localSelectMusicAdapter.setOnItemMusicClickListener(new LocalSelectMusicAdapter.onSelectMusicListener() {
            @Override
            public void onSelectMusicURLClick(String URL, String fileName, int position) {
                // 点击对应子条目，将对应的链接传递出去
                if(listener != null){
                    // Forwarded only when a listener was supplied; without one a tap has no
                    // effect.
                    listener.onClickSelectMusic(ListViewDialog.this, URL, fileName);
                }
            }
        });

        songNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key, set in initView, starts a search; blank or whitespace-only
                // input is ignored and leaves the current list as it is.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (songNameInput.getText().toString() != null && !songNameInput.getText().toString().trim().equals("")) {
                        if (mSongList.size() > 0) {
                            // Clearing first matters because search_target_music skips its scan
                            // when the list already has rows.
                            mSongList.removeAll(mSongList);
                            localSelectMusicAdapter.notifyDataSetChanged();
                        }
                        // The untrimmed text is the search term, and String.contains is
                        // case-sensitive, so spaces and letter case in the input must match the
                        // title exactly.
                        search_target_music(songNameInput.getText().toString());
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        ll_no_data.setVisibility(View.GONE);
        // The first load runs while the dialog is created, with the empty-data view hidden until
        // the handler decides from the result.
        MusicList();
        // is_first_visible is set here and never read.
        is_first_visible = false;

        cancel.setOnClickListener(this);
    }

    private void initView() {
        swipe_Refresh_local_music = (SwipeRefreshLayout) findViewById(R.id.swipe_Refresh_local_music);
        lv_local_list = (ListView) findViewById(R.id.lv_local_list);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        cancel = (TextView) findViewById(R.id.cancel);

        songNameInput = (EditText) findViewById(R.id.song_name_input);
        songNameInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//键盘变为搜索

        mSongList = new ArrayList<>();
        // The adapter receives mSongList while it is still empty; the loaders fill it later.
        localSelectMusicAdapter = new LocalSelectMusicAdapter(getContext(), mSongList, lv_local_list);
        lv_local_list.setAdapter(localSelectMusicAdapter);
    }

    /**
     * Runs the same MediaStore scan as MusicList but keeps a row only if its title contains
     * targetMusicName; the scan happens only when mSongList is empty, and the refresh message is
     * posted either way.
     */
    private void search_target_music(String targetMusicName) {
        if (mSongList.isEmpty()) {
            /**
             * 1.先尝试读取歌曲列表到集合中
             *   1> 先构造一个从数据库读取歌曲信息的 cursor类
             * 	 2> 读取一首歌曲，就设计成一个bean。
             */
            ContentResolver mContentResolver = mContext.getContentResolver();
            // Queries all external audio sorted by title; the columns listed here are the only
            // ones the cursor holds, and the getColumnIndex calls below look them up within this
            // set.
            Cursor mCursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,new String[]
                    {"title", "duration", "album", "artist", "_id", "_data", "_display_name"}, null, null, MediaStore.Audio.Media.TITLE);
            // query may return null, and then this line throws. The cursor is closed after the scan.
            int cursorNum = mCursor.getCount();

            CreateFileUtil createFileUtil = new CreateFileUtil();
            // The external storage root joined with the two CreateFileUtil folder names forms the
            // prefix that every accepted path must start with.
            String tempPath = Environment.getExternalStorageDirectory() + File.separator + createFileUtil.FirstFolder + File.separator;// 上一级绝对路径
            String tempMusicPath = tempPath + createFileUtil.SecondMusicFolder;// 初步选定为音频下的所有音频
            File musicPathFile = new File(tempMusicPath);
            // mkdir creates only the last folder level; whether it succeeds has no effect on the
            // scan below.
            if (!musicPathFile.exists()) {
                //创建文件夹
                musicPathFile.mkdir();
            }

            String path = null;
            // With zero rows the loop is skipped, the list stays empty and the handler then shows
            // the no-data view.
            if (cursorNum > 0) {
                int index = 0;
                mCursor.moveToFirst();
                // Like MusicList, the scan walks every row, whatever its duration.
                while (index < cursorNum) {
                    path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    // Both sides are lowercased before the prefix test, so a path that differs
                    // from tempMusicPath only in letter case, such as A/B versus a/b, still counts
                    // as inside the folder.
                    System.out.println(path.toLowerCase());
                    // 只取音频文件夹下的歌曲
                    if (path.toLowerCase().indexOf(tempMusicPath.toLowerCase()) == 0) {
                        /**
                         * 2.缓存歌曲的相关必要信息到Song bean中
                         */
                        int titleColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                        int artistColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                        int durationColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                        int urlColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        int albumColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                        String getTitle = mCursor.getString(titleColumn);
                        String getArtist = mCursor.getString(artistColumn);
                        String getDuration = mCursor.getString(durationColumn);
                        String getUrl = mCursor.getString(urlColumn);
                        String getAlbum = mCursor.getString(albumColumn);
                        // A null artist or album, like the literal "<unknown>" value, gets the
                        // Chinese placeholder.
                        if (getArtist == null || getArtist.equals("<unknown>")) {
                            getArtist = "未知歌手";
                        }
                        if (getAlbum == null || getAlbum.equals("<unknown>")) {
                            getAlbum = "未知专辑";
                        }
                        // A null title never matches, so such a row is dropped even when its path
                        // qualifies.
                        if (getTitle != null && getTitle.contains(targetMusicName)) {
                            Song song = new Song(getTitle, getArtist, getAlbum, getUrl);
                            mSongList.add(song);
                        }
                    }
                    index++;
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }

        // Message.obtain takes a Message from the pool; sending it queues the UI update on the
        // handler's looper instead of running it inline.
        Message msg = Message.obtain();
        msg.what = DEAL_DATA_FLAG_ONE;
        handler_deal_data.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view registers this listener, so other ids fall through with no effect.
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * 根据歌曲列表刷新界面及空数据提示
     */
    private Handler handler_deal_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the looper of the thread that built the dialog,
            // so this runs there after the posting code returns; it is the one place where the
            // empty-data view and the adapter are brought in line with mSongList.
            if (msg.what == DEAL_DATA_FLAG_ONE) {
                if (mSongList.isEmpty()) {
                    // mSongList为空
                    ll_no_data.setVisibility(View.VISIBLE);
                } else {
                    ll_no_data.setVisibility(View.GONE);
                }
                // Called in both cases, so the list shows either the rows just added or its
                // cleared state.
                localSelectMusicAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 通过MediaStore获取本地音频
     */
    private void MusicList() {
        // Unlike search_target_music, every row under the folder is kept whatever its title; when
        // the list already holds rows the scan is skipped and only the refresh message is posted.
        if (mSongList.isEmpty()) {
            /**
             * 1.先尝试读取歌曲列表到集合中
             *   1> 先构造一个从数据库读取歌曲信息的cursor类
             * 	 2> 读取一首歌曲，就设计成一个bean。
             */
            ContentResolver mContentResolver = mContext.getContentResolver();
            Cursor mCursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,new String[]
                    {"title", "duration", "album", "artist", "_id", "_data", "_display_name"}, null, null, MediaStore.Audio.Media.TITLE);
            int cursorNum = mCursor.getCount();

            CreateFileUtil createFileUtil = new CreateFileUtil();
            String tempPath = Environment.getExternalStorageDirectory() + File.separator + createFileUtil.FirstFolder + File.separator;// 上一级绝对路径
            String tempMusicPath = tempPath + createFileUtil.SecondMusicFolder;// 初步选定为音频下的所有音频
            File musicPathFile = new File(tempMusicPath);
            if (!musicPathFile.exists()) {
                //创建文件夹
                musicPathFile.mkdir();
            }

            String path = null;
            if (cursorNum > 0) {
                int index = 0;
                mCursor.moveToFirst();
                while (index < cursorNum) {
                    path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    System.out.println(path.toLowerCase());
                    // 只取音频文件夹下的歌曲
                    if (path.toLowerCase().indexOf(tempMusicPath.toLowerCase()) == 0) {
                        /**
                         * 2.缓存歌曲的相关必要信息到Song bean中
                         */
                        int titleColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                        int artistColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                        int durationColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                        int urlColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        int albumColumn = mCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                        String getTitle = mCursor.getString(titleColumn);
                        String getArtist = mCursor.getString(artistColumn);
                        String getDuration = mCursor.getString(durationColumn);
                        String getUrl = mCursor.getString(urlColumn);
                        String getAlbum = mCursor.getString(albumColumn);
                        // A null or "<unknown>" artist or album gets the same Chinese placeholders
                        // as in the search scan.
                        if (getArtist == null || getArtist.equals("<unknown>")) {
                            getArtist = "未知歌手";
                        }
                        if (getAlbum == null || getAlbum.equals("<unknown>")) {
                            getAlbum = "未知专辑";
                        }
                        // The title may be null here, since this scan applies no title check.
                        Song song = new Song(getTitle, getArtist, getAlbum, getUrl);
                        mSongList.add(song);
                    }
                    index++;
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }

        // Posted even when no scan ran, so the view still matches the list as it stands.
        Message msg = Message.obtain();
        msg.what = DEAL_DATA_FLAG_ONE;
        handler_deal_data.sendMessage(msg);
    }
}
