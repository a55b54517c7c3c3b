/*
 * Builds the song list from a MediaStore audio query, keeping only files whose path begins with
 * the music folder, and shows it in a ListView with a no-data view when the list is empty.
 * onCreateView loads once; pull-to-refresh and becoming visible reload everything, and search
 * reloads with a title filter. Every load runs the query on the calling thread and passes the
 * result through handler_deal_data, which after initUI is the only place that changes mSongList,
 * the list the adapter shows.
 */
package com.example.cursorspectrum.MusicKing.fragment;

import android.annotation.SuppressLint;
import android.database.Cursor;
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

/**
 * Lists the audio files MediaStore knows under the app's music folder (local/ and collect/
 * included), with refresh and title search over the same list.
 */
public class LocalMusicFragment extends Fragment implements View.OnClickListener {

    private SwipeRefreshLayout swipe_Refresh_local_music;
    private ListView lv_local_music_list;
    private TextView tv_search;
    private EditText song_name_local_input;
    private LinearLayout ll_no_data;
    private List<Song> mSongList;
    private LocalMusicAdapter localMusicAdapter;

    /**
     * Message code telling handler_deal_data that msg.obj holds a finished song list.
     */
    private static final int DEAL_DATA_FLAG_ONE = 17;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View localMusicView = inflater.inflate(R.layout.fragment_local_music, container, false);
        initUI(localMusicView);

        //设置刷新事件
        swipe_Refresh_local_music.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // MusicList only posts its result, so the list refreshes after this callback
                // returns; the spinner is turned off at once.
                MusicList(null);
                //结束刷新
                swipe_Refresh_local_music.setRefreshing(false);
            }
        });

        //只有列表滑到顶部时才允许下拉刷新
        lv_local_music_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstView = view.getChildAt(firstVisibleItem);
                // Refresh is enabled only when the first item is at index 0 and its view is
                // missing or at top 0, so a pull in mid-list scrolls instead of refreshing.
                swipe_Refresh_local_music.setEnabled(firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0));
            }
        });

        //歌曲查询
        song_name_local_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false lets the default handling of the action go on as well.
                return false;
            }
        });
        MusicList(null);
        return localMusicView;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler_deal_data = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == DEAL_DATA_FLAG_ONE) {
                // Clearing before addAll makes each load replace the list instead of appending to
                // it.
                mSongList.clear();
                mSongList.addAll((List<Song>) msg.obj);
                // An empty result, including a search with no match, shows the no-data view.
                ll_no_data.setVisibility(mSongList.isEmpty() ? View.VISIBLE : View.GONE);
                localMusicAdapter.notifyDataSetChanged();
            }
        }
    };

    private void initUI(View local_music_view) {
        swipe_Refresh_local_music = local_music_view.findViewById(R.id.swipe_Refresh_local_music);
        lv_local_music_list = local_music_view.findViewById(R.id.lv_local_music_list);
        ll_no_data = local_music_view.findViewById(R.id.ll_no_data);
        ll_no_data.setVisibility(View.GONE);

        tv_search = local_music_view.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        song_name_local_input = local_music_view.findViewById(R.id.song_name_local_input);
        // Makes the keyboard's action key a search key, which the editor action listener set in
        // onCreateView handles.
        song_name_local_input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        mSongList = new ArrayList<>();
        //使用通用音频列表的adapter。
        localMusicAdapter = new LocalMusicAdapter(getContext(), mSongList, lv_local_music_list);
        lv_local_music_list.setAdapter(localMusicAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                //点击按钮，开始搜索
                search();
                break;
        }
    }

    private void search() {
        String song_name = song_name_local_input.getText().toString();
        // Blank or whitespace-only input is ignored; otherwise the untrimmed text is used, so "
        // abc" also filters on the leading space.
        if (!song_name.trim().equals("")) {
            //输入搜索内容，已经开始搜索
            MusicList(song_name);
        }
    }

    /**
     * 展示音乐文件夹（含local、collect）中的音乐；song_name不为null时只保留标题包含它的歌曲
     */
    private void MusicList(String song_name) {
        // A fresh list is built on each call, and the handler copies its rows into mSongList.
        List<Song> songs = new ArrayList<>();
        CreateFileUtil createFileUtil = new CreateFileUtil();
        String mRootPath = Environment.getExternalStorageDirectory() + File.separator + createFileUtil.FirstFolder + File.separator;
        // If the app's top folder is missing, mkdir_more_file is called to create the folders
        // first.
        if (!new File(mRootPath).exists()) {
            createFileUtil.mkdir_more_file(getContext());
        }
        // Lower-cased so that the prefix test below ignores case; it ends in a separator, so a
        // sibling folder whose name only starts with the same text does not match.
        String mstrPath = (mRootPath + createFileUtil.SecondMusicFolder + File.separator).toLowerCase();

        // Queries every external audio file, sorted by title; the folder and title filtering
        // happens in the loop, not in the query.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                null, null, MediaStore.Audio.Media.TITLE);
        //查看手机通过文件夹路径查找媒体文件
        while (cursor.moveToNext()) {
            String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            // indexOf == 0 is a prefix test, so files in subfolders such as local/ and collect/
            // pass. The title filter uses case-sensitive contains, and with no filter a row with a
            // null title is kept too.
            if (url.toLowerCase().indexOf(mstrPath) == 0 && (song_name == null || (title != null && title.contains(song_name)))) {
                String singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                // MediaStore reports a missing artist or album as "<unknown>" (or null).
                if (singer == null || singer.equals("<unknown>")) {
                    singer = "未知歌手";
                }
                if (album == null || album.equals("<unknown>")) {
                    album = "未知专辑";
                }
                songs.add(new Song(title, singer, album, url));
            }
        }
        cursor.close();
        // The list the adapter holds changes only in the handler, right before it is notified;
        // posted even when nothing was found, so the empty-state view is still updated.
        Message msg = Message.obtain();
        msg.what = DEAL_DATA_FLAG_ONE;
        msg.obj = songs;
        handler_deal_data.sendMessage(msg);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the page becomes visible, so songs downloaded or moved on the other
        // pages show up; the first time comes before onCreateView, which loads by itself.
        if (isVisibleToUser && ll_no_data != null) {
            // ll_no_data is assigned in initUI, so a non-null value shows that the views exist.
            MusicList(null);
        }
    }
}
