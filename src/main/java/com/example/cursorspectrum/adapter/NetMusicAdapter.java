/*
 * Binds Song objects to ListView rows, each showing the song name, a fixed music icon and an
 * AnimDownloadProgressButton. The button's label and progress are worked out again on every bind
 * from the song's deal_wait, success_flag and progress fields, so changes to those fields show on
 * the next draw. Tapping a row opens MusicPlayerActivity with the song's name and hq URL. Tapping
 * the button while progress is 0 asks the registered onLoadMusicListener to download. The adapter
 * is the list's scroll listener and asks the same listener for more songs once scrolling stops on
 * the last row.
 */
package com.example.cursorspectrum.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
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
import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.DataBean.Song;
import com.example.cursorspectrum.MusicPlayer.MusicPlayerActivity;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.utils.ImageLoader;

import java.util.List;

public class NetMusicAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private List<Song> list;
    private Context context;
    /**
     * Set only through setOnItemMusicClickListener and null until then, yet both the button click
     * and onScrollStateChanged call it without a check.
     */
    private onLoadMusicListener monLoadMusicListener;
    private LayoutInflater inflater;
    private ListView listView;
    private int mStart, mEnd;
    /**
     * Latest total reported by onScroll, read by onScrollStateChanged to tell whether the last
     * visible row is the final one.
     */
    private int mTotalItemCount;
    private boolean mFirstStart;
    private ImageLoader imageLoader;
    private static final int DEAL_DATA_FLAG_ZERO = 16;
    private static final int DEAL_DATA_FLAG_ONE = 17;
    private static final int DEAL_DATA_FLAG_TWO = 18;
    private static long mDownloadId;
    private DownloadManager mDownloadManager;

    private int current_progress = 0;
    private NetMusicAdapter.ViewHolder finalHolder;

    /**
     * The list is kept by reference, so items the caller adds later are what getCount and getView
     * see; setOnScrollListener replaces any scroll listener already on listView.
     */
    public NetMusicAdapter(Context context, List<Song> lists, ListView listView) {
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
        // Ids are positions, so a row's id changes when items are inserted or removed before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NetMusicAdapter.ViewHolder holder = null;
        // A new row is inflated and its child views looked up once, with the holder kept in the
        // view's tag; recycled rows reuse that holder, so every step below must reset the row for
        // the new position.
        if (convertView == null) {
            holder = new NetMusicAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.song_name_list, null);

            AbsListView.LayoutParams params =
                    (AbsListView.LayoutParams) convertView.getLayoutParams();
            // Inflating with a null parent leaves the view without layout params, so this gives it
            // full width and a height of 200 pixels.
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
            holder = (NetMusicAdapter.ViewHolder)convertView.getTag();
        }
        holder.imageView.setImageResource(R.mipmap.ic_music);
        // The listener is replaced on each bind so it captures this position, and the song is read
        // from the list only when the click happens.
        holder.llMusicItem.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("intentData",new IntentData(list.get(position).getSongName(),list.get(position).getHqurl()));
                intent.setClass(context, MusicPlayerActivity.class);
                context.startActivity(intent);
            }
        });
        final Song myObject = list.get(position);

        // Defaults are set first so a recycled row never keeps its previous song's label.
        // deal_wait 1 then shows a preparing label. deal_wait -1 shows a failure label and clears
        // success_flag, so the downloaded branch below is skipped.
        holder.tv_download_progress.setCurrentText("下载");
        holder.tv_download_progress.setTextSize(20);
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
                // Only a song with progress exactly 0 starts a load, so taps on rows already
                // downloading or done do nothing; the file name joins name and singer, e.g. "A" by
                // "B" gives "A&B.mp3".
                if(myObject.getProgress()==0) {
                    monLoadMusicListener.onLoadMusicURLClick(list.get(position).getHqurl(), list.get(position).getSongName() + "&" +list.get(position).getSinger()+ ".mp3", position);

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

        // A finished song gets setState(0) and the downloaded label, overriding the defaults
        // above.
        if (myObject.getSuccess_flag() == 1) {

            holder.tv_download_progress.setState(0);

            holder.tv_download_progress.setCurrentText("已下载");
        }

        // Progress strictly between 0 and 99.99 on an unfinished song, e.g. 45.5, puts the button
        // in state 1 and shows that value with empty text.
        if (myObject.getProgress() < 99.99 && myObject.getProgress() > 0 && myObject.getSuccess_flag() == 0) {

            holder.tv_download_progress.setState(1);

            holder.tv_download_progress.setProgressText("", myObject.getProgress());
            // If the button's own progress is above 99, e.g. 99.5, the row shows a processing
            // label. A Handler on the current thread then sets the downloaded label after 500 ms
            // on that same button object.
            if (holder.tv_download_progress.getProgress() > 99) {
                holder.tv_download_progress.setState(2);
                holder.tv_download_progress.setCurrentText("处理中");
                final AnimDownloadProgressButton progressButton = holder.tv_download_progress;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressButton.setState(0);
                        progressButton.setCurrentText("已下载");
                    }
                }, 500);
            }
        }

        holder.tvTitle.setText(list.get(position).getSongName());
        return convertView;
    }
    /**
     * 滚动停止且已到最后一项时加载更多
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // With 20 items, stopping with row 19 as the last visible one requests more songs;
        // stopping elsewhere, or a scroll still in motion, does not.
        if (scrollState == SCROLL_STATE_IDLE && lastVisiblePosition == mTotalItemCount - 1) {
            monLoadMusicListener.onLoadMusicClick(true);
        }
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
    public void setOnItemMusicClickListener(onLoadMusicListener monLoadMusicListener) {
        this.monLoadMusicListener = monLoadMusicListener;
    }
    public interface onLoadMusicListener {

        /**
         * Receives the song's hq URL, the built file name and the row's position.
         */
        void onLoadMusicURLClick(String url, String fileName, int position);

        /**
         * Called with true when scrolling stops on the last row.
         */
        void onLoadMusicClick(Boolean flag);
    }
}
