/*
 * Lists score files from a fixed folder on external storage and filters them by a typed keyword.
 * The folder path is built from CreateFileUtil's FirstFolder and SecondQuPuFolder under the
 * external storage root. If the first-level folder is missing, CreateFileUtil is asked to create
 * folders before the listing. Each file becomes a QuPu appended to the list that backs the
 * adapter, and a handler message then sets the no-data layout and refreshes the adapter. Refresh
 * and search empty the list first, because every scan only appends.
 */
package com.example.cursorspectrum.HaveSpectrum.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import com.example.cursorspectrum.DataBean.QuPu;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.adapter.LocalQuPuAdapter;
import com.example.cursorspectrum.utils.CreateFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalHaveSpectrumFragment extends Fragment implements View.OnClickListener{
    //声明处理数据变量及更新ＵＩ变量
    private static final int DEAL_DATA_FLAG_ZERO = 16;
    /**
     * Message codes for the handler. Only DEAL_DATA_FLAG_ONE does any work; the other two cases
     * are empty.
     */
    private static final int DEAL_DATA_FLAG_ONE = 17;
    private static final int DEAL_DATA_FLAG_TWO = 18;
    /**
     * The list shown by LocalQuPuAdapter. getFilesAllName and search_target_qupu append to it in
     * place; the refresh and search handlers empty it before reloading.
     */
    private List<QuPu> mQuPuList;
    private LocalQuPuAdapter localQuPuAdapter;
    private TextView tv_search;
    private EditText qupuNameInput;//搜索栏，即搜索输入框
    private boolean isLoading = false;
    private int number = 0;
    private Boolean is_first_visible = true;
    //声明swipe刷新
    private SwipeRefreshLayout swipe_Refresh_local_qupu;
    //谱子列表listView
    private  ListView lv_local_qupu_list;
    //声明无数据、加载图布局
    private LinearLayout ll_no_data;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_local_have_spectrum, container, false);
        // initUI must run first: it creates the list and adapter that the listeners below use.
        initUI(view);
        //下拉刷新列表数据
        swipe_Refresh_local_qupu.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The list is emptied before rescanning. Without this, getFilesAllName would
                // append each file a second time on every refresh.
                if(!isLoading){
                    ll_no_data.setVisibility(View.GONE);
                    if(mQuPuList.size() > 0){//如果listView里面有数据，则清除数据，便于更新
                        mQuPuList.removeAll(mQuPuList);
                        localQuPuAdapter.notifyDataSetChanged();
                    }
                    QuPuList();
                    // The scan is synchronous, so the spinner stops once the files are listed; the
                    // adapter redraw follows through the handler.
                    swipe_Refresh_local_qupu.setRefreshing(false);//刷新完成后停止刷新动画
                }
            }
        });
        lv_local_qupu_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                //当滑至ListView头部的时候，才能使下拉刷新可用,否则不可用
                View firstVisibleItemView = view.getChildAt(firstVisibleItem);
                // Refresh is enabled only when item 0 is first and its view is absent or at the
                // top edge. A pull partway down the list then scrolls instead of refreshing.
                if (firstVisibleItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)) {
                    swipe_Refresh_local_qupu.setEnabled(true);//刷新可操作
                } else {
                    swipe_Refresh_local_qupu.setEnabled(false);//刷新不可操作
                }
            }
        });
        //edit搜索栏监听
        qupuNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Acts only on the search action set in initUI. Returning false leaves the event
                // unconsumed.
                if(keyCode == EditorInfo.IME_ACTION_SEARCH){
                    // Blank or whitespace-only input is ignored and the list is left unchanged.
                    // Otherwise the untrimmed text is used as the keyword.
                    if(qupuNameInput.getText().toString() != null && !qupuNameInput.getText().toString().trim().equals("")){
                        if(mQuPuList.size()>0){
                            mQuPuList.removeAll(mQuPuList);
                            localQuPuAdapter.notifyDataSetChanged();
                        }
                        search_target_qupu(qupuNameInput.getText().toString());
                    }
                }
                return false;
            }
        });
        // Initial scan. The list is still empty from initUI, so nothing needs clearing.
        ll_no_data.setVisibility(View.GONE);
        QuPuList();
        is_first_visible = false;
        return view;
    }

    /**
     * 初始化控件列表
     * @params:
     * @return:
     */
    private void initUI(View v){
        swipe_Refresh_local_qupu = (SwipeRefreshLayout) v.findViewById(R.id.swipe_Refresh_local_qupu);
        lv_local_qupu_list = (ListView) v.findViewById(R.id.lv_local_qupu_list);
        ll_no_data = (LinearLayout) v.findViewById(R.id.ll_no_data);
        tv_search = (TextView) v.findViewById(R.id.tv_search);
        qupuNameInput = (EditText) v.findViewById(R.id.qupu_name_input);
        // Makes the keyboard's action key send IME_ACTION_SEARCH, which the editor listener
        // checks.
        qupuNameInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mQuPuList = new ArrayList<>();
        localQuPuAdapter = new LocalQuPuAdapter(getContext(), mQuPuList, lv_local_qupu_list);
        lv_local_qupu_list.setAdapter(localQuPuAdapter);
        tv_search.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_search:
                // Same rule and same clear-then-search path as the keyboard search action.
                if(qupuNameInput.getText().toString() != null && !qupuNameInput.getText().toString().trim().equals("")){
                    if(mQuPuList.size()>0){
                        mQuPuList.removeAll(mQuPuList);
                        localQuPuAdapter.notifyDataSetChanged();
                    }
                    search_target_qupu(qupuNameInput.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /*
     * 数据加载完成后更新列表
     * @params : handler
     * @return:
     */
    @SuppressLint("HandlerLeak")//消除handler警告
    private Handler handler_deal_data = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEAL_DATA_FLAG_ZERO:
                    break;
                case DEAL_DATA_FLAG_ONE:
                    // The final visibility comes from the list size. For an empty folder,
                    // listFiles returns an empty array, getFilesAllName first hides the layout and
                    // adds nothing, and this case then shows it.
                    if (mQuPuList.isEmpty()) {//数据为空的时候，显示"暂无数据"页面
                        ll_no_data.setVisibility(View.VISIBLE);
                    } else {//数据不为空的时候，显示原来的页面
                        ll_no_data.setVisibility(View.GONE);
                    }
                    localQuPuAdapter.notifyDataSetChanged();
                    break;
                case DEAL_DATA_FLAG_TWO:
                    break;
            }
        };
    };
    /*
     * 列出所有本地谱子
     * @params :
     * @return:
     */
    private void QuPuList() {
        //获取本地所有乐谱，并显示在列表上
        String str_path = "";
        // A new CreateFileUtil is created on each call, only to read its folder names and, if
        // needed, create the folders.
        CreateFileUtil createFileUtil = new CreateFileUtil();
        // The path is the storage root, FirstFolder and SecondQuPuFolder joined by separators,
        // with a trailing separator so file names can be appended directly to form full paths.
        str_path = Environment.getExternalStorageDirectory() + File.separator + createFileUtil.FirstFolder + File.separator
                + createFileUtil.SecondQuPuFolder + File.separator;
        //一级文件夹如果不存在，就创建它
        String first_path = Environment.getExternalStorageDirectory()
                + File.separator + createFileUtil.FirstFolder + File.separator;
        File first_dir = new File(first_path);
        // Only the first-level folder is tested. If the score folder is still absent after this,
        // listFiles below returns null.
        if (!first_dir.exists()) {
            createFileUtil.mkdir_more_file(getContext());
        }
        // Scans and appends synchronously, then posts the message that redraws the list.
        getFilesAllName(str_path);
        //异步通知UI更新
        Message message = Message.obtain();
        // The what code selects the handler case that sets the no-data layout and refreshes the
        // adapter after this method returns.
        message.what = DEAL_DATA_FLAG_ONE;
        handler_deal_data.sendMessage(message);
    }
    /*
     * 由输入的关键字去查找相应的谱子
     * @params : 用户输入关键字
     * @return:
     */
    private void search_target_qupu(String target_qupu_name) {
        //获取本地所有乐谱，并显示在列表上
        String str_path = "";
        // Builds the same path and runs the same folder check as QuPuList, so search and full
        // listing read the same folder.
        CreateFileUtil createFileUtil = new CreateFileUtil();
        str_path = Environment.getExternalStorageDirectory() + File.separator + createFileUtil.FirstFolder + File.separator
                + createFileUtil.SecondQuPuFolder + File.separator;
        //一级文件夹如果不存在，就创建它
        String first_path = Environment.getExternalStorageDirectory()
                + File.separator + createFileUtil.FirstFolder + File.separator;
        File first_dir = new File(first_path);
        if (!first_dir.exists()) {
            createFileUtil.mkdir_more_file(getContext());
        }
        File f = new File(str_path);
        // listFiles returns null when the path is not a readable directory, and an empty array
        // when the folder is empty. Only null shows the no-data layout here; the handler later
        // decides from the list's size.
        File[] files = f.listFiles();// 列出所有文件
        // 将所有文件路径放入list集合中
        if(files == null){//为空，显示无数据提示
            ll_no_data.setVisibility(View.VISIBLE);
        }else{//不为空，则隐藏提示
            ll_no_data.setVisibility(View.GONE);
            // Every entry returned by listFiles is tested, subfolders included. The order is
            // whatever listFiles gives, with no sorting.
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                String filePath = str_path + fileName;
                // Case-sensitive substring match on the whole file name, so the keyword can also
                // match its extension.
                if(fileName != null && fileName.contains(target_qupu_name)){//包含搜索名字，则加入列表
                    mQuPuList.add(new QuPu(fileName, filePath));
                }
            }
        }
        //异步通知UI更新
        Message message = Message.obtain();
        // Queued like the one in QuPuList; the handler then sets the no-data layout from whether
        // any file matched.
        message.what = DEAL_DATA_FLAG_ONE;
        handler_deal_data.sendMessage(message);
    }
    /**
     * 得到某一路径下的所有文件
     */
    private void getFilesAllName(String path) {
        /**
         * 将所有文件放入list集合中
         */
        File f = new File(path);
        // Returns null for a missing or unreadable folder, which shows the no-data layout; an
        // empty folder yields an empty array and adds nothing.
        File[] files = f.listFiles();// 列出所有文件
        // 将所有文件存入list中
        if(files == null){//为空，显示无数据提示
            ll_no_data.setVisibility(View.VISIBLE);
        }else{//不为空，则隐藏提示
            ll_no_data.setVisibility(View.GONE);
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                String filePath = path + fileName;
                // Each entry is stored with its name and the folder path plus that name; because
                // path ends with a separator, a file "a" in folder ".../Q/" gets ".../Q/a".
                mQuPuList.add(new QuPu(fileName, filePath));
            }
        }
    }
}
