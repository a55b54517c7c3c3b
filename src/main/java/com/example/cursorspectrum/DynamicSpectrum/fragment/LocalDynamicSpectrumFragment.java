/*
 * Lists videos kept on external storage as a two-level tree. Each subfolder of the video store
 * directory is a category, shown in a one-column list, and the files of the selected category fill
 * a two-column grid. Both lists are created once and passed to their adapters. Every reload clears
 * and refills those same list objects, then notifies the adapters. Clicking a category or
 * searching fills the file list and posts a message; its handler toggles the empty-state view and
 * redraws the grid. A long press marks an item, and the adapter's delete callback then removes the
 * file or folder from disk and rebuilds everything.
 */
package com.example.cursorspectrum.DynamicSpectrum.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.DataBean.VideoDetailBean;
import com.example.cursorspectrum.DataBean.VideoListBean;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.VideoPlayer.VideoPlayerActivity;
import com.example.cursorspectrum.utils.CreateFileUtil;
import com.example.cursorspectrum.utils.RecycleViewUtils.RecyclerVideoDetailAdapter;
import com.example.cursorspectrum.utils.RecycleViewUtils.RecyclerVideoListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalDynamicSpectrumFragment extends Fragment implements View.OnClickListener {
    private TextView tv_local_video_number;
    private EditText video_name_input;
    private RecyclerView rv_local_dynamic_spectrum_detail;
    private List<String> lists;
    private RecyclerView rv_local_dynamic_spectrum_list;
    /**
     * Files shown in the grid. It is filled from one category folder or from a search across all
     * folders, and cleared before each refill.
     */
    private List<VideoDetailBean> mVideoDetailInfo;
    /**
     * One entry per category subfolder, holding its name and its entry count as a string.
     */
    private List<VideoListBean> mVideoClassifyList;
    private RecyclerVideoDetailAdapter rv_detail_adapter;
    private RecyclerVideoListAdapter rv_list_adapter;
    /**
     * local_video_number is the entry total over all categories, and getFilesAllName only ever
     * adds to it, so a rescan must reset it first. current_list_position is the last clicked
     * category, so a refresh after a file delete reopens it.
     */
    private int local_video_number, current_list_position = 0;
    private LinearLayout ll_no_video_detail_data, ll_no_video_list_data;
    private TextView tv_search;

    private static final int DEAL_DATA_FLAG_ZERO = 0x10;
    private static final int DEAL_DATA_FLAG_ONE = 0x11;
    private static final int DEAL_DATA_FLAG_TWO = 0x12;
    /**
     * Bound to the looper of the thread that creates the fragment, so handleMessage runs after the
     * current callback returns. Filling the list first and refreshing here keeps the empty-state
     * view and the grid in step.
     */
    private Handler handler_deal_data = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only DEAL_DATA_FLAG_ONE is acted on. Messages with any other code are ignored.
            if (msg.what == DEAL_DATA_FLAG_ONE){
                if (mVideoDetailInfo.isEmpty()){
                    ll_no_video_detail_data.setVisibility(View.VISIBLE);
                }else {
                    ll_no_video_detail_data.setVisibility(View.GONE);
                }

                // A full refresh, because the list may have been cleared and refilled with any
                // number of entries.
                rv_detail_adapter.notifyDataSetChanged();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_dynamic_spectrum, container, false);
        tv_local_video_number = (TextView) view.findViewById(R.id.tv_local_video_number);
        video_name_input = (EditText) view.findViewById(R.id.video_name_input);
        rv_local_dynamic_spectrum_detail = (RecyclerView) view.findViewById(R.id.rv_local_dynamic_spectrum_detail);
        rv_local_dynamic_spectrum_list = (RecyclerView) view.findViewById(R.id.rv_local_dynamic_spectrum_list);
        ll_no_video_detail_data = (LinearLayout) view.findViewById(R.id.ll_no_video_detail_data);
        ll_no_video_list_data = (LinearLayout) view.findViewById(R.id.ll_no_video_list_data);
        tv_search = (TextView) view.findViewById(R.id.tv_search);

        // Both empty-state views start hidden. initData shows them again if the scan finds
        // nothing.
        ll_no_video_detail_data.setVisibility(View.GONE);
        ll_no_video_list_data.setVisibility(View.GONE);
        tv_search.setOnClickListener(this);

        // initData must run before the adapters are built, because it creates the lists they are
        // given.
        initData();

        rv_local_dynamic_spectrum_detail.setItemAnimator(new DefaultItemAnimator());
        // Files use a two-column vertical grid. The category list below uses one column.
        rv_local_dynamic_spectrum_detail.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rv_detail_adapter = new RecyclerVideoDetailAdapter(getContext(), mVideoDetailInfo);
        rv_local_dynamic_spectrum_detail.setAdapter(rv_detail_adapter);
        rv_detail_adapter.setOnClickListener(new RecyclerVideoDetailAdapter.OnItemClickListener() {
            @Override
            public void ItemClickListener(View view, int pos) {
                Intent intent = new Intent();
                // The player screen gets the clicked file's name and full path from its entry.
                intent.putExtra("intentData", new IntentData(mVideoDetailInfo.get(pos).getVideo_detail_title(), mVideoDetailInfo.get(pos).getVideo_detail_path()));
                intent.setClass(getContext(), VideoPlayerActivity.class);
                startActivity(intent);
            }

            @Override
            public void ItemLongClickListener(View view, int pos) {
                // A long press only marks the entry. The real delete or cancel comes back through
                // onDeleteItemClick.
                mVideoDetailInfo.get(pos).setDelete_flag(1);
                rv_detail_adapter.notifyItemChanged(pos);
            }
        });
        rv_detail_adapter.setOnItemMusicClickListener(new RecyclerVideoDetailAdapter.onLoadVideoListener() {
            @Override
            public void onDeleteItemClick(Boolean delete_flag, int position, String url) {
                // true confirms the delete: the file is removed from disk first, and the list
                // entry only if that succeeds. false cancels by clearing the mark.
                if (delete_flag){
                    if (delete_video_file(url)){
                        mVideoDetailInfo.remove(position);
                        rv_detail_adapter.notifyItemChanged(position);
                        // Rescans every folder so the total and the category counts reflect the
                        // deleted file, then reopens the category being viewed.
                        refresh_all_data(current_list_position);
                    }else {
                        Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    mVideoDetailInfo.get(position).setDelete_flag(0);
                    rv_detail_adapter.notifyItemChanged(position);
                }

            }

            @Override
            public void onLoadVideoURLClick(String url, String title, int position) {
            }
        });

        rv_local_dynamic_spectrum_list.setItemAnimator(new DefaultItemAnimator());
        rv_local_dynamic_spectrum_list.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        rv_list_adapter = new RecyclerVideoListAdapter(getContext(), mVideoClassifyList);
        rv_local_dynamic_spectrum_list.setAdapter(rv_list_adapter);
        rv_list_adapter.setOnClickListener(new RecyclerVideoListAdapter.OnItemClickListener() {
            @Override
            public void ItemClickListener(View view, int pos) {
                // Remembered so a refresh after a file delete reopens this category.
                current_list_position = pos;
                CreateFileUtil createFileUtil = new CreateFileUtil();
                String dynamic_spectrum_video_path = Environment.getExternalStorageDirectory() + File.separator + createFileUtil.FirstFolder + File.separator;
                String loadVideoLocalStore = dynamic_spectrum_video_path + createFileUtil.SecondVideoFolder + File.separator;
                //判断文件夹是否存在，不存在就创建
                File dynamic_spectrum_video_file = new File(dynamic_spectrum_video_path);
                if (!dynamic_spectrum_video_file.exists()){
                    createFileUtil.mkdir_more_file(getContext());
                }
                // Clears the grid first so the tapped category's files replace the previous ones
                // instead of being appended to them.
                if (mVideoDetailInfo.size() > 0){
                    mVideoDetailInfo.removeAll(mVideoDetailInfo);
                }

                // pos indexes mVideoClassifyList, so the category list must not have changed since
                // it was displayed.
                getVideoInfo(loadVideoLocalStore, pos);
                Message message = Message.obtain();
                message.what = DEAL_DATA_FLAG_ONE;
                // The handler then shows or hides the empty-state view and redraws the grid.
                handler_deal_data.sendMessage(message);
            }

            @Override
            public void ItemLongClickListener(View view, int pos) {
                mVideoClassifyList.get(pos).setDelete_flag(1);
                rv_list_adapter.notifyItemChanged(pos);
            }
        });
        rv_list_adapter.setOnItemVideoListClickListener(new RecyclerVideoListAdapter.onLoadVideoListener() {
            @Override
            public void onDeleteItemClick(Boolean delete_flag, int position, String folder_name) {
                if (delete_flag){
                    // Deleting a folder shifts category positions, so the view falls back to the
                    // first category.
                    if (delete_video_file_list(folder_name)){
                        current_list_position = 0;
                        refresh_all_data(0);
                    }else {
                        Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    mVideoClassifyList.get(position).setDelete_flag(0);
                    rv_list_adapter.notifyItemChanged(position);
                }

            }

            @Override
            public void onLoadVideoURLClick(String title, String url, int position) {
            }
        });

        video_name_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key starts a search. Returning false leaves the event unconsumed,
                // so the default handling of the action still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE){//表示完成键
                    // Blank or whitespace-only input is ignored. The untrimmed text is what gets
                    // searched, so an input of " ab" matches only names containing a space before
                    // ab.
                    if (video_name_input.getText().toString() != null && !video_name_input.getText().toString().trim().equals("")){
                        if (mVideoDetailInfo.size() > 0){
                            mVideoDetailInfo.removeAll(mVideoDetailInfo);
                            rv_detail_adapter.notifyDataSetChanged();
                        }
                        search_target_video(video_name_input.getText().toString());
                    }
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_search:
                // Follows the same path as the Done key: clear the grid, then search.
                if (video_name_input.getText().toString() != null && !video_name_input.getText().toString().trim().equals("")){
                    if (mVideoDetailInfo.size() > 0){
                        mVideoDetailInfo.removeAll(mVideoDetailInfo);
                        rv_detail_adapter.notifyDataSetChanged();
                    }
                    search_target_video(video_name_input.getText().toString());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the first state. Unlike the refresh methods, it relies on local_video_number starting
     * at its default of zero. It notifies no adapter because none exists yet.
     */
    private void initData(){
        lists = new ArrayList<>();
        mVideoClassifyList = new ArrayList<>();
        mVideoDetailInfo = new ArrayList<>();

        CreateFileUtil createFileUtil = new CreateFileUtil();
        String dynamic_spectrum_video_path = Environment.getExternalStorageDirectory() + File.separator + createFileUtil.FirstFolder + File.separator;
        String loadVideoLocalStore = dynamic_spectrum_video_path + createFileUtil.SecondVideoFolder + File.separator;
        //判断文件夹是否存在，不存在就创建
        File dynamic_spectrum_video_file = new File(dynamic_spectrum_video_path);
        if (!dynamic_spectrum_video_file.exists()){
            createFileUtil.mkdir_more_file(getContext());
        }

        // Fills mVideoClassifyList and the total count. Only after that can a category be opened.
        getFilesAllName(loadVideoLocalStore);

        if (mVideoClassifyList.isEmpty()){
            ll_no_video_list_data.setVisibility(View.VISIBLE);
            ll_no_video_detail_data.setVisibility(View.VISIBLE);
        }else {
            ll_no_video_list_data.setVisibility(View.GONE);
            // Opens the first category by default.
            getVideoInfo(loadVideoLocalStore, 0);
        }


        if (mVideoDetailInfo.isEmpty()){
            ll_no_video_detail_data.setVisibility(View.VISIBLE);
        }

        // Example: two category folders with 3 and 0 entries give a total of 3 in this label.
        tv_local_video_number.setText("共 " + local_video_number + " 首");
    }

    /**
     * 显示当前目录的所有文件名称
     *
     * @param tmp
     */
    private void getFilesAllName(String tmp) {
        // tmp must end with a separator, because child paths are built by string concatenation.
        // Each child becomes a category, and its direct entries are counted, files and subfolders
        // alike.
        File temp = new File(tmp);
        File[] files = temp.listFiles();
        // listFiles returns null when the store directory is missing or unreadable. The category
        // list is then left untouched and its empty-state view shown.
        if (files == null){
            ll_no_video_list_data.setVisibility(View.VISIBLE);
            return;
        }else {
            ll_no_video_list_data.setVisibility(View.GONE);
        }

        for (int i = 0; i < files.length; i++) {
            String tmp_video_list_name = files[i].getName();
            String tmp_video_list_path = tmp + tmp_video_list_name + File.separator;
            File tmp_file = new File(tmp_video_list_path);
            File[] temp_file = tmp_file.listFiles();
            String tmp_video_list_number;
            // A child that is a plain file also gives null here, so it is listed as a category
            // with count 0.
            if (temp_file == null){
                tmp_video_list_number = "0";
            }else {
                tmp_video_list_number = temp_file.length + "";
            }

            // The count round-trips through a string. Example: folders with 3 and 5 entries add 8
            // to the running total.
            local_video_number = local_video_number + Integer.parseInt(tmp_video_list_number);
            mVideoClassifyList.add(new VideoListBean(tmp_video_list_name, tmp_video_list_number));
        }
    }

    /**
     * 显示音乐文件夹详细信息
     */
    private void getVideoInfo(String tmp, int position) {
        // position must be a valid index into mVideoClassifyList, so callers only call this when
        // that list is non-empty.
        String tmp_video_list_name = mVideoClassifyList.get(position).getVideo_list_title();

        String tmp_video_list_path = tmp + tmp_video_list_name + File.separator;
        File file = new File(tmp_video_list_path);
        File[] files = file.listFiles();
        if (files == null){
            ll_no_video_detail_data.setVisibility(View.VISIBLE);
        }else{
            ll_no_video_detail_data.setVisibility(View.GONE);
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                String path = tmp_video_list_path + name;
                // Each entry stores the file's full path, built as folder path plus file name. The
                // click handler later passes that path to the player.
                mVideoDetailInfo.add(new VideoDetailBean(name, path, tmp_video_list_name, 1));
            }
        }
    }

    /**
     * Appends files from every category whose names contain search_content. Callers clear
     * mVideoDetailInfo first, so results from an earlier search or category do not remain.
     */
    private void search_target_video(String search_content){
        CreateFileUtil createFileUtil = new CreateFileUtil();
        String dynamic_spectrum_video_path = Environment.getExternalStorageDirectory() + File.separator + createFileUtil.FirstFolder + File.separator;
        String loadVideoLocalStore = dynamic_spectrum_video_path + createFileUtil.SecondVideoFolder + File.separator;
        //判断文件夹是否存在，不存在就创建
        File dynamic_spectrum_video_file = new File(dynamic_spectrum_video_path);
        if (!dynamic_spectrum_video_file.exists()){
            createFileUtil.mkdir_more_file(getContext());
        }

        File temp = new File(loadVideoLocalStore);
        File[] files = temp.listFiles();

        if (files == null){
            ll_no_video_detail_data.setVisibility(View.VISIBLE);
        }else{
            ll_no_video_detail_data.setVisibility(View.GONE);
            for (int i = 0; i < files.length; i++) {
                String tmp_video_list_name = files[i].getName();
                String tmp_video_list_path = loadVideoLocalStore + tmp_video_list_name + File.separator;
                File file = new File(tmp_video_list_path);
                File[] files_child = file.listFiles();
                // Children that are not folders give null and are skipped.
                if (files_child != null){
                    for (int j = 0; j < files_child.length; j++) {
                        String name = files_child[j].getName();
                        String path = tmp_video_list_path + name;
                        if (name != null){
                            // A case-sensitive substring test. Example: searching ab matches
                            // xaby.mp4 but not AB.mp4.
                            if (name.contains(search_content)){
                                mVideoDetailInfo.add(new VideoDetailBean(name, path, tmp_video_list_name, 1));
                            }
                        }

                    }
                }
            }
        }

        // When nothing matched, the list is empty, so the handler shows the empty-state view even
        // though the store directory was readable.
        Message message = Message.obtain();
        message.what = DEAL_DATA_FLAG_ONE;
        handler_deal_data.sendMessage(message);
    }

    /**
     * Returns true only when the path names an existing regular file and File.delete succeeds.
     * Directories and missing paths give false.
     */
    private Boolean delete_video_file(String url){
        File file = new File(url);
        if (file.exists() && file.isFile()){
            if (file.delete()){
                return true;
            }else {
                return false;
            }
        }
        return false;
    }

    /**
     * Removes a category folder by first deleting its direct children, since File.delete cannot
     * remove a non-empty directory.
     */
    private Boolean delete_video_file_list(String list_name){
        CreateFileUtil createFileUtil = new CreateFileUtil();
        String dynamic_spectrum_video_path = Environment.getExternalStorageDirectory() + File.separator + createFileUtil.FirstFolder + File.separator;
        String loadVideoLocalStore = dynamic_spectrum_video_path + createFileUtil.SecondVideoFolder + File.separator;
        //判断文件夹是否存在，不存在就创建
        File dynamic_spectrum_video_file = new File(dynamic_spectrum_video_path);
        if (!dynamic_spectrum_video_file.exists()){
            createFileUtil.mkdir_more_file(getContext());
        }

        // Example: category A resolves to the store path, then A, then a separator.
        String local_video_list = loadVideoLocalStore + list_name + File.separator;
        System.out.println(local_video_list);

        File file = new File(local_video_list);
        if (file.isDirectory()){
            File[] files = file.listFiles();
            for (int i=0;i < files.length;i++){
                files[i].delete();
            }
            // 子文件夹或无法删除的文件会使分类文件夹删除失败，此时返回false
            return file.delete();
        }else {
            return false;
        }
    }

    /**
     * Called when a fragment transaction shows or hides this fragment. On becoming visible, it
     * resets the count and selected category and rebuilds both lists from disk, so files added or
     * removed while hidden appear.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //此处更新界面
        if (!hidden){
            local_video_number = 0;
            current_list_position = 0;
            if (mVideoDetailInfo.size() > 0){
                mVideoDetailInfo.removeAll(mVideoDetailInfo);
            }
            if (mVideoClassifyList.size() > 0){
                mVideoClassifyList.removeAll(mVideoClassifyList);
            }

            CreateFileUtil createFileUtil = new CreateFileUtil();
            String dynamic_spectrum_video_path = Environment.getExternalStorageDirectory() + File.separator + createFileUtil.FirstFolder + File.separator;
            String loadVideoLocalStore = dynamic_spectrum_video_path + createFileUtil.SecondVideoFolder + File.separator;
            //判断文件夹是否存在，不存在就创建
            File dynamic_spectrum_video_file = new File(dynamic_spectrum_video_path);
            if (!dynamic_spectrum_video_file.exists()){
                createFileUtil.mkdir_more_file(getContext());
            }

            getFilesAllName(loadVideoLocalStore);

            if (mVideoClassifyList.isEmpty()){
                ll_no_video_list_data.setVisibility(View.VISIBLE);
                ll_no_video_detail_data.setVisibility(View.VISIBLE);
            }else {
                ll_no_video_list_data.setVisibility(View.GONE);
                getVideoInfo(loadVideoLocalStore, 0);
            }

            if (mVideoDetailInfo.isEmpty()){
                ll_no_video_detail_data.setVisibility(View.VISIBLE);
            }else {
                ll_no_video_detail_data.setVisibility(View.GONE);
            }
            // Both adapters are notified directly here, not through the handler, because this code
            // has already set the empty-state views itself.
            rv_detail_adapter.notifyDataSetChanged();
            rv_list_adapter.notifyDataSetChanged();

            tv_local_video_number.setText("共 " + local_video_number + " 首");
        }
    }

    /**
     * The same rebuild as onHiddenChanged, but it opens the category at position, which must be
     * valid in the rescanned list. current_list_position is left unchanged.
     */
    private void refresh_all_data(int position){
        local_video_number = 0;
        if (mVideoDetailInfo.size() > 0){
            mVideoDetailInfo.removeAll(mVideoDetailInfo);
        }
        if (mVideoClassifyList.size() > 0){
            mVideoClassifyList.removeAll(mVideoClassifyList);
        }

        CreateFileUtil createFileUtil = new CreateFileUtil();
        String dynamic_spectrum_video_path = Environment.getExternalStorageDirectory() + File.separator + createFileUtil.FirstFolder + File.separator;
        String loadVideoLocalStore = dynamic_spectrum_video_path + createFileUtil.SecondVideoFolder + File.separator;
        //判断文件夹是否存在，不存在就创建
        File dynamic_spectrum_video_file = new File(dynamic_spectrum_video_path);
        if (!dynamic_spectrum_video_file.exists()){
            createFileUtil.mkdir_more_file(getContext());
        }

        getFilesAllName(loadVideoLocalStore);

        if (mVideoClassifyList.isEmpty()){
            ll_no_video_list_data.setVisibility(View.VISIBLE);
            ll_no_video_detail_data.setVisibility(View.VISIBLE);
        }else {
            ll_no_video_list_data.setVisibility(View.GONE);
            getVideoInfo(loadVideoLocalStore, position);
        }

        if (mVideoDetailInfo.isEmpty()){
            ll_no_video_detail_data.setVisibility(View.VISIBLE);
        }else {
            ll_no_video_detail_data.setVisibility(View.GONE);
        }
        rv_detail_adapter.notifyDataSetChanged();
        rv_list_adapter.notifyDataSetChanged();

        // The label is rewritten after every rescan, since the total was reset to zero and
        // recounted.
        tv_local_video_number.setText("共 " + local_video_number + " 首");
    }
}
