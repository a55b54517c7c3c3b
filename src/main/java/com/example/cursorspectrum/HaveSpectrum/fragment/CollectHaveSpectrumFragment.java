/*
 * Lists collected scores from the app's shared database access object and filters them by a typed
 * keyword. One list object backs the adapter. Every load appends rows from inquireData into that
 * list and then posts a message; the handler sets the no-data layout from whether the list is
 * empty and refreshes the adapter. Loads run at view creation, on pull-to-refresh, on the
 * keyboard's search action and on a tap of the search text. Before each refresh or search the list
 * is emptied, because loading only appends.
 */
package com.example.cursorspectrum.HaveSpectrum.fragment;

import android.os.Bundle;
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

import com.example.cursorspectrum.DataBean.CollectHaveSpectrumBean;
import com.example.cursorspectrum.GlobalVariable.MyApplication;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.SQLiteUtils.UtilDao;
import com.example.cursorspectrum.adapter.CollectQuPuAdapter;

import java.util.ArrayList;
import java.util.List;

public class CollectHaveSpectrumFragment extends Fragment implements View.OnClickListener{
    //声明处理数据变量及更新ＵＩ变量
    private static final int DEAL_DATA_FLAG_ZERO = 16;
    /**
     * Message codes for the handler below. Only DEAL_DATA_FLAG_ONE does any work; the other two
     * cases are empty.
     */
    private static final int DEAL_DATA_FLAG_ONE = 17;
    private static final int DEAL_DATA_FLAG_TWO = 18;
    /**
     * The list shown by the adapter. It is changed in place, and is reassigned only in initUI
     * together with a new adapter that holds the same list.
     */
    private List<CollectHaveSpectrumBean> mQuPuList;
    /**
     * Raw result of the latest inquireData call. Its rows are copied into new beans in mQuPuList.
     */
    private List<CollectHaveSpectrumBean> newMQuPuList;//数据库查询出的数据
    private CollectQuPuAdapter collectQuPuAdapter;
    private TextView tv_search;
    private EditText qupuNameInput;//搜索栏，即搜索输入框
    private boolean isLoading = false;
    private int number = 0;
    private Boolean is_first_visible = true;
    private UtilDao dbCourser;//声明crud
    private SwipeRefreshLayout swipe_Refresh_collect_qupu;//声明swipe刷新
    private ListView lv_collect_qupu_list;//谱子列表listView
    private LinearLayout ll_no_data;//声明无数据、加载图布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_collect_have_spectrum, container, false);
        // Must run before initUI, which passes dbCourser to the adapter.
        DbUtil();//初始化数据库
        initUI(view);
        //下拉刷新列表数据
        swipe_Refresh_collect_qupu.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The list is emptied and the adapter notified before reloading. Without this,
                // QuPuList would append a second copy of every row.
                if(!isLoading){
                    ll_no_data.setVisibility(View.GONE);
                    if(mQuPuList.size() > 0){//如果listView里面有数据，则清除数据，便于更新
                        mQuPuList.removeAll(mQuPuList);
                        collectQuPuAdapter.notifyDataSetChanged();
                    }
                    QuPuList();
                    // QuPuList fills the list synchronously, so the spinner stops right after the
                    // data is in place; the adapter redraw arrives later through the handler.
                    swipe_Refresh_collect_qupu.setRefreshing(false);//刷新完成后停止刷新动画
                }
            }
        });
        lv_collect_qupu_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                //当滑至ListView头部的时候，才能使下拉刷新可用,否则不可用
                View firstVisibleItemView = view.getChildAt(firstVisibleItem);
                // Refresh is enabled only when item 0 is first and its view is absent or flush
                // with the top. A pull partway down the list therefore scrolls instead of
                // refreshing.
                if (firstVisibleItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)) {
                    swipe_Refresh_collect_qupu.setEnabled(true);//刷新可操作
                } else {
                    swipe_Refresh_collect_qupu.setEnabled(false);//刷新不可操作
                }
            }
        });
        //edit搜索栏监听
        qupuNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Acts only on the search action that initUI sets as the IME option. Returning
                // false leaves the event unconsumed.
                if(keyCode == EditorInfo.IME_ACTION_SEARCH){
                    // Empty or whitespace-only input is ignored and the current list is left as it
                    // is. Otherwise the untrimmed text is the keyword, so "ab " does not match a
                    // title "abc".
                    if(qupuNameInput.getText().toString() != null && !qupuNameInput.getText().toString().trim().equals("")){
                        if(mQuPuList.size()>0){
                            mQuPuList.removeAll(mQuPuList);
                            collectQuPuAdapter.notifyDataSetChanged();
                        }
                        search_target_qupu(qupuNameInput.getText().toString());
                    }
                }
                return false;
            }
        });
        // Initial load. mQuPuList was just created empty in initUI, so nothing needs clearing.
        ll_no_data.setVisibility(View.GONE);
        QuPuList();
        is_first_visible = false;
        return view;
    }

    /*
     * 初始化控件列表
     * @params :
     * @return:
     */
    private void initUI(View v){
        swipe_Refresh_collect_qupu = (SwipeRefreshLayout) v.findViewById(R.id.swipe_Refresh_collect_qupu);
        lv_collect_qupu_list = (ListView) v.findViewById(R.id.lv_collect_qupu_list);
        ll_no_data = (LinearLayout) v.findViewById(R.id.ll_no_data);
        tv_search = (TextView) v.findViewById(R.id.tv_search);
        qupuNameInput = (EditText) v.findViewById(R.id.qupu_name_input);
        // Gives the keyboard a search key that sends IME_ACTION_SEARCH, which the editor listener
        // checks.
        qupuNameInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mQuPuList = new ArrayList<>();
        collectQuPuAdapter = new CollectQuPuAdapter(getContext(), mQuPuList, lv_collect_qupu_list, dbCourser);
        lv_collect_qupu_list.setAdapter(collectQuPuAdapter);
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
                        collectQuPuAdapter.notifyDataSetChanged();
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
    private Handler handler_deal_data = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEAL_DATA_FLAG_ZERO:
                    break;
                case DEAL_DATA_FLAG_ONE:
                    // The visibility set here is the final one, decided by list size; for example,
                    // zero stored rows leave the list empty, so the no-data layout is shown.
                    if (mQuPuList.isEmpty()) {//数据为空的时候，显示"暂无数据"页面
                        ll_no_data.setVisibility(View.VISIBLE);
                    } else {//数据不为空的时候，显示原来的页面
                        ll_no_data.setVisibility(View.GONE);
                    }
                    collectQuPuAdapter.notifyDataSetChanged();
                    break;
                case DEAL_DATA_FLAG_TWO:
                    break;
            }
        };
    };
    /*
     * 列出所有收藏的谱子
     * @params :
     * @return:
     */
    private void QuPuList() {
        //获取所有收藏的乐谱，并显示在列表上
        newMQuPuList = dbCourser.inquireData();//查询所有数据并存入list
        // Each row's title, music path and picture path go into a new bean appended to mQuPuList.
        // Nothing is removed here, so callers must empty the list first.
        for(int i = 0;i< newMQuPuList.size();i++){
            String str_name = newMQuPuList.get(i).getTitle();//这里获取的是TITLE
            String musicPath = newMQuPuList.get(i).getMusicPath();
            String picturePath = newMQuPuList.get(i).getPicturePath();
            mQuPuList.add(new CollectHaveSpectrumBean(str_name,musicPath,picturePath));
        }
        // The visibility set here is provisional; the handler message below sets it again from
        // whether the list is empty.
        if(mQuPuList == null){//为空，显示无数据提示
            ll_no_data.setVisibility(View.VISIBLE);
        }else{//不为空，则隐藏提示
            ll_no_data.setVisibility(View.GONE);
        }
        //异步通知UI更新
        Message message = Message.obtain();
        // The what code selects the handler case that refreshes the adapter. sendMessage queues
        // the message, so that update runs after this method returns.
        message.what = DEAL_DATA_FLAG_ONE;
        handler_deal_data.sendMessage(message);
    }
    /*
     * 由输入的关键字去查找相应的谱子
     * @params : 用户输入关键字
     * @return:
     */
    private void search_target_qupu(String target_qupu_name) {
        // Every stored row is read again and filtered in memory, rather than queried by name.
        newMQuPuList = dbCourser.inquireData();//查询所有数据并存入list
        for(int i = 0;i< newMQuPuList.size();i++){
            String str_name = newMQuPuList.get(i).getTitle();//这里获取的是TITLE
            String musicPath = newMQuPuList.get(i).getMusicPath();
            String picturePath = newMQuPuList.get(i).getPicturePath();
            // Case-sensitive substring match on the title: the keyword "lo" keeps "Hello", but
            // "LO" does not.
            if(str_name.contains(target_qupu_name)) {//包含搜索名字，则加入列表
                mQuPuList.add(new CollectHaveSpectrumBean(str_name,musicPath,picturePath));
            }
        }
        if(mQuPuList == null){//为空，显示无数据提示
            ll_no_data.setVisibility(View.VISIBLE);
        }else{//不为空，则隐藏提示
            ll_no_data.setVisibility(View.GONE);
        }
        //异步通知UI更新
        Message message = Message.obtain();
        message.what = DEAL_DATA_FLAG_ONE;
        handler_deal_data.sendMessage(message);
    }
    //初始化数据库方法
    public void DbUtil(){
        // The cast requires the fragment to be attached to an activity whose Application is a
        // MyApplication; the DAO is the instance that application returns.
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        dbCourser = myApplication.getDao();
    }

    /**
     * Only calls the superclass, so becoming visible does not trigger a reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
