/*
 * Binds QuPu score entries to ListView rows built from the same layout as the song list. Each row
 * shows the score name, a fixed score icon and an AnimDownloadProgressButton whose label and
 * progress are worked out again on each bind from the entry's deal_wait, success_flag and progress
 * fields. Tapping the button while progress is 0 passes the entry's image path, name and position
 * to the registered onLoadQuPuListener; tapping the rest of the row does nothing. Each button
 * holds its bound QuPu as its tag, so a task delayed from one bind can tell that the row has since
 * been rebound. The adapter is also the list's scroll listener and keeps the total item count.
 */
package com.example.cursorspectrum.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cursorspectrum.DIYProgress.AnimDownloadProgressButton;
import com.example.cursorspectrum.DataBean.QuPu;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.utils.ImageLoader;

import java.util.List;

public class NetQuPuAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private List<QuPu> list;
    private Context context;
    /**
     * Null until setOnItemMusicClickListener runs, and the button click calls it without a check.
     */
    private onLoadQuPuListener monLoadQuPuListener;
    private LayoutInflater inflater;
    private ListView listView;
    private int mStart, mEnd;
    private int mTotalItemCount;
    private boolean mFirstStart;
    private ImageLoader imageLoader;
    private static final int DEAL_DATA_FLAG_ZERO = 16;
    private static final int DEAL_DATA_FLAG_ONE = 17;
    private static final int DEAL_DATA_FLAG_TWO = 18;
    private static long mDownloadId;
    private DownloadManager mDownloadManager;

    private int current_progress = 0;

    private NetQuPuAdapter.ViewHolder finalHolder;

    /**
     * The list is kept by reference rather than copied, and setOnScrollListener replaces any
     * scroll listener already on listView.
     */
    public NetQuPuAdapter(Context context, List<QuPu> lists, ListView listView) {
        this.context = context;
        this.list = lists;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(listView);

        listView.setOnScrollListener(this);
        mFirstStart = true;
    }

    @Override
    //返回显示数量
    public int getCount() {
        return list.size();
    }

    @Override
    //获取当前Item，
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    //获取当前ItemId
    public long getItemId(int position) {
        // Ids are positions, so they shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NetQuPuAdapter.ViewHolder holder = null;
        // A new row is inflated and looked up once and its holder stored as the tag; recycled rows
        // reuse it, so the steps below must fully reset the row.
        if (convertView == null) {
            holder = new NetQuPuAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.song_name_list, null);

            AbsListView.LayoutParams params =
                    (AbsListView.LayoutParams) convertView.getLayoutParams();
            // Inflating with a null parent leaves no layout params, so this gives the row full
            // width and 200 pixels of height.
            if (params == null) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        200));
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = 200;
            }
            holder.imageView = (ImageView)convertView.findViewById(R.id.iv_song_Image);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_song_name);
            holder.llMusicItem = (LinearLayout) convertView.findViewById(R.id.ll_music_item);
            holder.tv_download_progress = (AnimDownloadProgressButton)convertView.findViewById(R.id.tv_download_progress);
            convertView.setTag(holder);

        } else {
            holder = (NetQuPuAdapter.ViewHolder)convertView.getTag();
        }
        holder.imageView.setImageResource(R.mipmap.ic_have_spectrum);
        // The row listener has an empty body, so only the button reacts to taps.
        holder.llMusicItem.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        final QuPu myObject = list.get(position);
        // The tag is replaced at the start of every bind, so a delayed task from this row's
        // previous entry finds a different object and does nothing.
        holder.tv_download_progress.setTag(myObject);

        // Defaults come first so a recycled row drops its old label. deal_wait 1 then shows a
        // preparing label. deal_wait -1 shows a failure label and clears success_flag, which skips
        // the downloaded branch.
        holder.tv_download_progress.setCurrentText("下载");
        holder.tv_download_progress.setTextSize(15);
        if(myObject.getDeal_wait()==1){
            holder.tv_download_progress.setState(2);
            holder.tv_download_progress.setCurrentText("准备中");
        }
        else if(myObject.getDeal_wait()==-1){
            //如果直接处理失败
            holder.tv_download_progress.setCurrentText("下载失败");
            myObject.setSuccess_flag(0);
        }

        holder.tv_download_progress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only progress exactly 0 starts a load; the image path is passed as the URL and
                // the score name unchanged as the file name.
                if(myObject.getProgress()==0){
                    monLoadQuPuListener.onLoadQuPuURLClick(list.get(position).getImg_path(),list.get(position).getQupuName(),position);
                }
            }

        });

        finalHolder = holder;
        //处理焦点变化，在获得、失去焦点时有不同的背景色
        holder.tv_download_progress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    ((AnimDownloadProgressButton) v).setProgressBtnBackgroundColor(Color.parseColor("#0000ff"));
                }else{
                    ((AnimDownloadProgressButton) v).setProgressBtnBackgroundColor(Color.parseColor("#00ff00"));
                }
            }
        });

        // A finished entry gets setState(0) and the downloaded label.
        if (myObject.getSuccess_flag() == 1) {

            holder.tv_download_progress.setState(0);

            holder.tv_download_progress.setCurrentText("已下载");
        }

        // Progress strictly between 0 and 99.99 on an unfinished entry, e.g. 45.5, puts the button
        // in state 1 showing that value with empty text.
        if (myObject.getProgress() < 99.99 && myObject.getProgress() > 0&&myObject.getSuccess_flag()==0) {

            holder.tv_download_progress.setState(1);

            holder.tv_download_progress.setProgressText("", myObject.getProgress());
            // Above 99 the row shows "处理中" and then "已下载" after 500 ms. The delayed task labels
            // the button only if it still shows the same score when it runs.
            if (holder.tv_download_progress.getProgress() > 99) {
                holder.tv_download_progress.setState(2);
                holder.tv_download_progress.setCurrentText("处理中");
                final AnimDownloadProgressButton progressButton = holder.tv_download_progress;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check compares references, so a different QuPu object is skipped
                        // even when it holds the same data.
                        if (progressButton.getTag() != myObject) return;
                        progressButton.setState(0);
                        progressButton.setCurrentText("已下载");
                    }
                }, 500);
            }
        }
        holder.tvTitle.setText(list.get(position).getQupuName());

        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        listView.getLastVisiblePosition();
    }
    /**
     * 记录列表项总数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;

    }

    class ViewHolder {
        public TextView tvTitle, tvsinger;
        public TextView tvoriginSinger;
        public ImageView imageView;
        public AnimDownloadProgressButton tv_download_progress;
        public LinearLayout llMusicItem;
    }
    /**
     * Registers the score listener; it must be called before the user can tap a download button.
     */
    public void setOnItemMusicClickListener(onLoadQuPuListener monLoadQuPuListener) {
        this.monLoadQuPuListener = monLoadQuPuListener;
    }


    public interface onLoadQuPuListener {

        /**
         * url is the entry's image path and fileName its score name.
         */
        void onLoadQuPuURLClick(String url, String fileName, int position);
    }
}
