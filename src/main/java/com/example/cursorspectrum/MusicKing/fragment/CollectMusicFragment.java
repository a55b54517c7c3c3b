/*
 * Lists and searches the audio files that sit under the app's collect folder on external storage.
 * Each load queries MediaStore for all external audio sorted by title, keeps the rows whose file
 * path starts with that folder, fills mSongList, and then posts a message. The handler for that
 * message toggles the empty-state view and refreshes the adapter. A load runs only on an empty
 * list, so every trigger (pull to refresh, the search key or button, and the page becoming
 * visible) clears mSongList first. initUI must run before the listeners are set, because the
 * listeners use the views and the list it creates.
 */
package com.example.cursorspectrum.MusicKing.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.cursorspectrum.DataBean.Song;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.adapter.LocalMusicAdapter;
import com.example.cursorspectrum.utils.CreateFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectMusicFragment extends Fragment implements View.OnClickListener {

    private SwipeRefreshLayout swipe_Refresh_local_collect_music;
    private ListView lv_local_collect_list;
    private TextView tv_search;
    private EditText song_name_Local_collect_input;
    private List<Song> mSongList;

    /**
     * Pull to refresh is ignored while this is true.
     */
    private boolean isLoading = false;
    private int number = 0;

    private static final int DEAL_DATA_FLAG_ZERO = 16;
    private static final int DEAL_DATA_FLAG_ONE = 17;
    private static final int DEAL_DATA_FLAG_TWO = 18;

    private LocalMusicAdapter localMusicAdapter;
    private LinearLayout ll_no_data;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View localCollectView = inflater.inflate(R.layout.fragment_collect_music,container,false);
        initUI(localCollectView);

        //设置刷新事件
        swipe_Refresh_local_collect_music.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // MusicList runs synchronously on the main thread, so the spinner can be stopped
                // as soon as it returns. The list is cleared first because MusicList skips the
                // query when the list already holds songs.
                if (!isLoading){
                    ll_no_data.setVisibility(View.GONE);
                    if(mSongList.size()>0){
                        // removeAll called with the list itself removes every element, which
                        // empties it.
                        mSongList.removeAll(mSongList);
                        localMusicAdapter.notifyDataSetChanged();
                    }
                    MusicList();
                    //结束刷新
                    swipe_Refresh_local_collect_music.setRefreshing(false);

                }
            }
        });

        lv_local_collect_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // getChildAt takes an index among the visible children. The check below uses this view
            // only when firstVisibleItem is 0, and then index 0 is the first visible row.
            View firstView = view.getChildAt(firstVisibleItem);
                //如果第一条item窗体顶部位置为0的情况下
            if ((firstVisibleItem == 0) && (firstView == null || firstView.getTop() == 0)) {
                // Pull to refresh is enabled only when the list is at its very top, including an
                // empty list where firstView is null; otherwise a downward drag scrolls the list
                // instead of refreshing.
                swipe_Refresh_local_collect_music.setEnabled(true);
            } else {
                swipe_Refresh_local_collect_music.setEnabled(false);
                    }
                }
            });
        //歌曲查询
        song_name_Local_collect_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                // Only the search action is handled, and blank or whitespace-only input leaves the
                // current list in place. The untrimmed text is passed on, so surrounding spaces
                // take part in the title match.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (song_name_Local_collect_input.getText().toString() != null && !song_name_Local_collect_input.getText().toString().trim().equals("")){
                        //输入搜索内容，已经开始搜索
                        if(mSongList.size()>0){
                            mSongList.removeAll(mSongList);
                            localMusicAdapter.notifyDataSetChanged();
                        }
                        search_target_music(song_name_Local_collect_input.getText().toString());
                    }
                }
                // Returning false lets the system also apply its default handling of the action.
                return false;
            }
        });
        // Hides the empty-state view until a load decides whether to show it.
        ll_no_data.setVisibility(View.GONE);
        // The pager may mark this page visible before its view is (re)created; it loads here then.
        if (getUserVisibleHint()) {
            MusicList();
        }
        return localCollectView;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. Both loaders post DEAL_DATA_FLAG_ONE, which is the only code handled
     * here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_deal_data = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEAL_DATA_FLAG_ONE:
                    // The empty-state view is shown only when the load kept no songs.
                    if (mSongList.isEmpty()) {
                        ll_no_data.setVisibility(View.VISIBLE);
                    }else {
                        ll_no_data.setVisibility(View.GONE);
                    }
                    localMusicAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private void initUI(View local_collect_view) {
        swipe_Refresh_local_collect_music = local_collect_view.findViewById(R.id.swipe_Refresh_local_collect_music);
        lv_local_collect_list = local_collect_view.findViewById(R.id.lv_local_collect_list);
        ll_no_data = local_collect_view.findViewById(R.id.ll_no_data);

        tv_search = local_collect_view.findViewById(R.id.tv_search);
        song_name_Local_collect_input = local_collect_view.findViewById(R.id.song_name_Local_collect_input);
        // Makes the keyboard offer a search action, which the editor listener checks for.
        song_name_Local_collect_input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // mSongList is passed to the adapter. The methods here change the list in place and call
        // notifyDataSetChanged after each change.
        mSongList = new ArrayList<>();
        //使用通用音频列表的adapter。
        localMusicAdapter = new LocalMusicAdapter(getContext(), mSongList, lv_local_collect_list);
        lv_local_collect_list.setAdapter(localMusicAdapter);

        tv_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            // Same flow as the keyboard search action: blank input is ignored; otherwise the list
            // is cleared and then searched.
            case R.id.tv_search:
                //点击按钮，开始搜索
                if (song_name_Local_collect_input.getText().toString() != null && !song_name_Local_collect_input.getText().toString().trim().equals("")){
                    //输入搜索内容，已经开始搜索
                    if(mSongList.size()>0){
                        mSongList.removeAll(mSongList);
                        localMusicAdapter.notifyDataSetChanged();
                    }
                    search_target_music(song_name_Local_collect_input.getText().toString());
                }
                break;

        }
    }

    /**
     * 展示收藏文件夹中的音乐
     */
    private void MusicList() {
        // The scan runs only on an empty list. If songs are already present, only the refresh
        // message is sent.
        if (mSongList.isEmpty()) {
            ContentResolver contentResolver = getActivity().getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] mediaColumn = {
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME
            };
            // Assumes the query returns a cursor; it is closed once scanned.
            Cursor cursor = contentResolver.query(uri, mediaColumn, null, null, MediaStore.Audio.Media.TITLE);
            int songCounts = cursor.getCount();

            CreateFileUtil createFileUtil = new CreateFileUtil();

            // The folder path is root/FirstFolder/SecondMusicFolder/collect. mkdir creates a
            // single level, so the parent folder is created before the collect folder.
            String mRootPath = Environment.getExternalStorageDirectory()+ File.separator+ createFileUtil.FirstFolder +File.separator;
            String mstrPath = mRootPath+ createFileUtil.SecondMusicFolder;
            java.io.File  mfile1   = new java.io.File (mstrPath);
            if(!mfile1.exists()){
                mfile1.mkdir();
            }
            mstrPath = mstrPath+ File.separator+"collect";
            mfile1   = new java.io.File (mstrPath);

            if(!mfile1.exists()){
                mfile1.mkdir();
            }

                //查看手机通过文件夹路径查找媒体文件
                if (songCounts > 0) {
                    // Rows are visited in the title order set by the query, so mSongList ends up
                    // sorted by title.
                    cursor.moveToFirst();
                    for (int i = 0; i < songCounts; i++) {

                        // getColumnIndexOrThrow throws if DATA is missing from the cursor. The
                        // match below is a case-insensitive prefix test on the full path: with a
                        // folder of /sdcard/A/B/collect, the path /sdcard/a/b/Collect/x.mp3 is
                        // kept, and so is any path that merely begins with those characters.
                        String str=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        System.out.println(str.toLowerCase());
                        //循环判断路径下的所有文件


                        if (str.toLowerCase().indexOf(mstrPath.toLowerCase())==0){

                            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                            int ArtistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                            int urlColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                            int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);


                            String title = cursor.getString(titleColumn);
                            String singer = cursor.getString(ArtistColumn);
                            String duration = cursor.getString(durationColumn);
                            String url = cursor.getString(urlColumn);
                            String album = cursor.getString(albumColumn);

                            // MediaStore reports a missing artist or album as "<unknown>" (or null),
                            // which is replaced by a display label.
                            if (singer == null || singer.equals("<unknown>")) {
                                singer = "未知歌手";
                            }
                            if (album == null || album.equals("<unknown>")) {
                                album = "未知专辑";
                            }
                            // Each Song is built from the title, singer, album and file path only.
                            mSongList.add(new Song(title, singer, album, url));
                        }

                        // The cursor advances whether or not the row matched, so every row is
                        // visited exactly once.
                        cursor.moveToNext();
                    }
            }
            cursor.close();

        }
        // The message is posted even when nothing was scanned, so the empty-state view and the
        // adapter always reflect the current list.
        Message msg = Message.obtain();
        msg.what = DEAL_DATA_FLAG_ONE;
        handler_deal_data.sendMessage(msg);
    }

    private void search_target_music(String song_name) {

        // Mirrors MusicList with one extra filter on the title. Like MusicList, it runs only when
        // the list has been cleared first.
        if (mSongList.isEmpty()) {
            ContentResolver contentResolver = getActivity().getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] mediaColumn = {
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME
            };
            Cursor cursor = contentResolver.query(uri, mediaColumn, null, null, MediaStore.Audio.Media.TITLE);
            int songCounts = cursor.getCount();

            CreateFileUtil createFileUtil = new CreateFileUtil();

            String mRootPath = Environment.getExternalStorageDirectory()+ File.separator+ createFileUtil.FirstFolder +File.separator;
            String mstrPath = mRootPath+ createFileUtil.SecondMusicFolder;
            java.io.File  mfile1   = new java.io.File (mstrPath);
            if(!mfile1.exists()){
                mfile1.mkdir();
            }
            mstrPath = mstrPath+ File.separator+"collect";
            mfile1   = new java.io.File (mstrPath);

            if(!mfile1.exists()){
                mfile1.mkdir();
            }

            //查看手机通过文件夹路径查找媒体文件
            if (songCounts > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < songCounts; i++) {
                    String str = "0" ;

                    // Column 1 is DURATION in the projection; a row with no duration keeps "0" and
                    // is skipped.
                    if(cursor.getString(1) != null && cursor.getString(1).length()>0)
                        str=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                    System.out.println(str.toLowerCase());
                    //循环判断路径下的所有文件


                    if (str.toLowerCase().indexOf(mstrPath.toLowerCase())==0){

                        int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                        int ArtistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                        int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                        int urlColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);


                        String title = cursor.getString(titleColumn);
                        String singer = cursor.getString(ArtistColumn);
                        String duration = cursor.getString(durationColumn);
                        String url = cursor.getString(urlColumn);
                        String album = cursor.getString(albumColumn);

                        if (singer == null || singer.equals("<unknown>")) {
                            singer = "未知歌手";
                        }
                        if (album == null || album.equals("<unknown>")) {
                            album = "未知专辑";
                        }
                        // The title test is case-sensitive and uses contains: searching "Love"
                        // keeps "Lovesong" but not "love song". A null title is never kept.
                        if (title != null && title.contains(song_name)) {
                            mSongList.add(new Song(title, singer, album, url));
                        }
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();

        }
        // Sends the same message as MusicList, so a search with no hits shows the empty-state
        // view.
        Message msg = Message.obtain();
        msg.what = DEAL_DATA_FLAG_ONE;
        handler_deal_data.sendMessage(msg);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){

        // The base call records the hint, which getUserVisibleHint in onCreateView reads back.
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the collect list each time this page becomes visible, so files added while it
        // was hidden show up; without a view yet, onCreateView loads it.
        if (isVisibleToUser && getView() != null){
            //界面可见时操作
            ll_no_data.setVisibility(View.GONE);
            if(mSongList.size()>0){
                // Clearing the list is required here because MusicList scans only an empty list.
                mSongList.removeAll(mSongList);
                localMusicAdapter.notifyDataSetChanged();
            }
            MusicList();

        }
    }

}
