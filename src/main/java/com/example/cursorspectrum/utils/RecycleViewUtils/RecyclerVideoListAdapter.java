/*
 * Shows video categories as fixed-height rows with a title and an item count, and routes row
 * actions to two listeners that the caller sets. onBindViewHolder fills each row from its
 * VideoListBean and shows or hides the rl_net_video_deal panel by the bean's delete_flag. It wires
 * the cancel and delete icons to onLoadVideoListener.onDeleteItemClick. An optional
 * OnItemClickListener gets taps and long presses on the whole row.
 */
package com.example.cursorspectrum.utils.RecycleViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cursorspectrum.DataBean.VideoListBean;
import com.example.cursorspectrum.R;

import java.util.List;

public class RecyclerVideoListAdapter extends RecyclerView.Adapter<VideoListHolder> {
    private Context context;
    private List<VideoListBean> lists;
    private List<Integer> heights;


    private RecyclerVideoListAdapter.OnItemClickListener mListener;

    public interface OnItemClickListener {
        void ItemClickListener(View view, int position);
        void ItemLongClickListener(View view, int position);
    }

    public void setOnClickListener(RecyclerVideoListAdapter.OnItemClickListener mListener) {
        this.mListener = mListener; //设置监听器给自己建的
    }


    public RecyclerVideoListAdapter(Context context, List<VideoListBean> lists) {

        this.context = context;
        this.lists = lists;
    }

    @NonNull
    @Override
    public VideoListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycle_video_list_item,
                parent, false);


        return new VideoListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoListHolder holder, @SuppressLint("RecyclerView") final int position) {
        //手动设置每个item高度
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // The height is in pixels, so every row is 200 px tall at any screen density.
        params.height = 200;
        holder.itemView.setLayoutParams(params);

        holder.tv_video_classify_title.setText(lists.get(position).getVideo_list_title());
        // The count follows a label prefix; for example, a bean count of 12 shows the prefix and
        // then 12.
        holder.tv_video_classify_num.setText("数量："+lists.get(position).getVideo_list_num());

        VideoListBean myObject = lists.get(position);

        // Both branches set visibility so a recycled holder does not keep the panel state of its
        // previous row.
        if (myObject.getDelete_flag() == 1){
            holder.rl_net_video_deal.setVisibility(View.VISIBLE);
        }else{
            holder.rl_net_video_deal.setVisibility(View.GONE);
        }

        // setOnItemVideoListClickListener must be called before either icon is tapped, since the
        // handlers call the listener directly. false marks the cancel icon and true marks the
        // delete icon.
        holder.iv_net_cancel_video_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list title is passed as the item key. The position is read at click time, so
                // it stays right after the list changes.
                monLoadVideoListener.onDeleteItemClick(false, holder.getLayoutPosition(), myObject.getVideo_list_title());
            }
        });

        holder.iv_net_delete_video_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monLoadVideoListener.onDeleteItemClick(true, holder.getLayoutPosition(), myObject.getVideo_list_title());
            }
        });

        // Row handlers are attached only if a listener was set before this bind. Setting one later
        // affects only rows bound after that.
        if (mListener!=null){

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

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * is_delete is true for the delete icon and false for the cancel icon; title carries the
     * bean's list title.
     */
    public interface onLoadVideoListener{
        void onLoadVideoURLClick(String url, String typeName, int position);
        void onDeleteItemClick(Boolean is_delete, int position, String title);

    }

    private onLoadVideoListener monLoadVideoListener;

    public void setOnItemVideoListClickListener(onLoadVideoListener monLoadVideoListener){
        this.monLoadVideoListener = monLoadVideoListener;
    }

}
