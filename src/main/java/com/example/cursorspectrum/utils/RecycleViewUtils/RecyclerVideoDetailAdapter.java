/*
 * Shows local or downloadable videos as rows with a title, a type and one progress button. The
 * button's label and state follow the row's VideoDetailBean. onBindViewHolder picks the button's
 * look in a fixed order, with later checks overriding earlier ones. It wires the button either to
 * open VideoPlayerActivity for a local video or to ask onLoadVideoListener to start a download.
 * That same listener gets the cancel and delete taps, and an optional OnItemClickListener gets row
 * taps and long presses.
 */
package com.example.cursorspectrum.utils.RecycleViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.DataBean.VideoDetailBean;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.VideoPlayer.VideoPlayerActivity;

import java.util.List;

public class RecyclerVideoDetailAdapter extends RecyclerView.Adapter<VideoDetailHolder> {
    private Context context;
    private List<VideoDetailBean> lists;
    private List<Integer> heights;


    private RecyclerVideoDetailAdapter.OnItemClickListener mListener;

    public interface OnItemClickListener {
        void ItemClickListener(View view, int position);
        void ItemLongClickListener(View view, int position);
    }

    public void setOnClickListener(RecyclerVideoDetailAdapter.OnItemClickListener mListener) {
        this.mListener = mListener; //设置监听器给自己建的
    }


    public RecyclerVideoDetailAdapter(Context context, List<VideoDetailBean> lists) {

        this.context = context;
        this.lists = lists;
    }

    @NonNull
    @Override
    public VideoDetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycle_video_detail_item,
                parent, false);

        return new VideoDetailHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull VideoDetailHolder holder, @SuppressLint("RecyclerView") final int position) {
        //手动设置每个item高度
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params==null){
            params.height = 200;
            holder.itemView.setLayoutParams(params);
        }else{
            params.height = 200;
        }

        holder.tv_video_detail_title.setText(lists.get(position).getVideo_detail_title());
        holder.tv_video_detail_type.setText(lists.get(position).getVideo_detail_type());

        // The handlers below capture this bean object itself, so a tap reads its fields as they
        // are at tap time, not as they were at bind.
        VideoDetailBean myObject = lists.get(position);

        // Base label: the play text for a local video and the download text otherwise. The checks
        // below can replace it.
        if(lists.get(position).getIs_local_net()==1){
            holder.tv_download_progress.setCurrentText("播放");
        }else{
            holder.tv_download_progress.setCurrentText("下载");
        }
        holder.tv_download_progress.setTextSize(15);
        // A deal_wait of 1 puts the button in state 2 with the preparing text. A deal_wait of -1
        // shows the failed text and also resets success_flag to 0 on the bean, so the success
        // check further down does not switch this row to play.
        if (myObject.getDeal_wait()==1){
            holder.tv_download_progress.setState(2);
            holder.tv_download_progress.setCurrentText("准备中");

        }else if(myObject.getDeal_wait()==-1){
            holder.tv_download_progress.setCurrentText("下载失败");
            myObject.setSuccess_flag(0);
        }

        // Only a delete_flag of 1 shows rl_video_deal. Both branches set visibility so a recycled
        // holder does not keep its old state.
        if (myObject.getDelete_flag() == 1){
            holder.rl_video_deal.setVisibility(View.VISIBLE);
        }else{
            holder.rl_video_deal.setVisibility(View.GONE);
        }

        // setOnItemMusicClickListener must be called before a tap, since the handler calls the
        // listener directly. Passing false here and true on the delete icon tells the listener
        // which icon was tapped.
        holder.iv_cancel_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the row's current position, which stays right if rows shift before the
                // click.
                monLoadVideoListener.onDeleteItemClick(false, holder.getLayoutPosition(), myObject.getVideo_detail_path());
            }
        });

        holder.iv_delete_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monLoadVideoListener.onDeleteItemClick(true, holder.getLayoutPosition(), myObject.getVideo_detail_path());
            }
        });

        holder.tv_download_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A local video opens the player, passing the title and path as IntentData under
                // the key intentData. A remote video starts a download only while its progress is
                // 0, so taps during or after a download do nothing. Unlike the delete taps, this
                // passes the position from bind time.
                if(myObject.getIs_local_net() == 1){
                    Intent i= new Intent();
                    i.putExtra("intentData", new IntentData(myObject.getVideo_detail_title(), myObject.getVideo_detail_path()));
                    i.setClass(context, VideoPlayerActivity.class);
                    context.startActivity(i);
                }else if(myObject.getProgress() == 0){
                    Toast.makeText(context, "开始下载", Toast.LENGTH_LONG).show();
                    monLoadVideoListener.onLoadVideoURLClick(myObject.getVideo_detail_path(),
                            myObject.getVideo_detail_title(), position);
                }

            }
        });


        if (mListener != null) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mListener.ItemClickListener(holder.itemView, layoutPosition); //实现回调
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mListener.ItemLongClickListener(holder.itemView, layoutPosition);
                    return true; //记得返回true，不然onClick会跟着一起触发
                }
            });

        }
        // Each bind keeps its own holder, so the focus color and the delayed task below act on
        // this row.
        final VideoDetailHolder finalHolder = holder;
        holder.tv_download_progress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    finalHolder.tv_download_progress.setProgressBtnBackgroundColor(Color.parseColor("#0000ff"));
                }else{
                    finalHolder.tv_download_progress.setProgressBtnBackgroundColor(Color.parseColor("#00ff00"));
                }
            }
        });

        // This runs after the deal_wait checks, so a bean with success_flag 1 shows state 0 with
        // the play text even when deal_wait is 1.
        if (myObject.getSuccess_flag()==1){
            holder.tv_download_progress.setState(0);
            holder.tv_download_progress.setCurrentText("播放");
        }

        // Partial progress shows state 1 with the value; for example, 50 gives state 1 at 50. A
        // progress of 0, or of 99.99 and above, skips this block and keeps the label chosen
        // earlier.
        if(myObject.getProgress() < 99.99 && myObject.getProgress() > 0 && myObject.getSuccess_flag() == 0){
            holder.tv_download_progress.setState(1);
            holder.tv_download_progress.setProgressText("",  myObject.getProgress());
            // If the button then reports more than 99, as with a bean progress of 99.5, it shows
            // the processing text in state 2. 500 ms later it switches to state 0 with the
            // downloaded text.
            if (holder.tv_download_progress.getProgress() > 99){
                holder.tv_download_progress.setState(2);
                holder.tv_download_progress.setCurrentText("处理中");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finalHolder.tv_download_progress.setState(0);
                        finalHolder.tv_download_progress.setCurrentText("已下载");

                    }
                }, 500);
            }

        }

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Download and delete callbacks. The position in onLoadVideoURLClick is the index from bind
     * time, while the position in onDeleteItemClick is the layout position at tap time.
     */
    public interface onLoadVideoListener{
        void onLoadVideoURLClick(String url, String title, int position);
        void onDeleteItemClick(Boolean is_delete, int position, String path);
    }

    private onLoadVideoListener monLoadVideoListener;

    public void setOnItemMusicClickListener(onLoadVideoListener monLoadVideoListener){
        this.monLoadVideoListener = monLoadVideoListener;
    }


}
