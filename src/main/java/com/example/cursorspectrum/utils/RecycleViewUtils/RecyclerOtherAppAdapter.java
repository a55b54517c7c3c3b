/*
 * Shows a list of AppInfo entries as fixed-height rows with an icon and a name, and forwards taps
 * and long presses to one listener. onCreateViewHolder inflates a row that OtherAppHolder wraps.
 * onBindViewHolder fills that row from the list entry at its position and attaches the click
 * handlers. The list passed to the constructor is kept by reference, not copied, and getItemCount
 * reads its current size.
 */
package com.example.cursorspectrum.utils.RecycleViewUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cursorspectrum.DataBean.AppInfo;
import com.example.cursorspectrum.R;

import java.util.List;

public class RecyclerOtherAppAdapter extends RecyclerView.Adapter<OtherAppHolder> {
    private Context context;
    private List<AppInfo> lists;
    private List<Integer> heights;


    private RecyclerOtherAppAdapter.OnItemClickListener mListener;

    public interface OnItemClickListener {
        void ItemClickListener(View view, int position);

        void ItemLongClickListener(View view, int position);
    }

    /**
     * Call this before rows are bound. onBindViewHolder attaches click handlers only while a
     * listener is set, so rows bound earlier get no handlers until they are bound again.
     */
    public void setOnClickListener(RecyclerOtherAppAdapter.OnItemClickListener mListener) {
        this.mListener = mListener; //设置监听器给自己建的
    }


    public RecyclerOtherAppAdapter(Context context, List<AppInfo> lists) {

        this.context = context;
        this.lists = lists;
    }

    @NonNull
    @Override
    public OtherAppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.other_app_list_detial,
                parent, false);


        return new OtherAppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OtherAppHolder holder, int position) {
        //手动设置每个item高度
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // The height is in pixels and replaces the layout's own height, so every row is 200 px
        // tall at any screen density.
        params.height=200;
        holder.itemView.setLayoutParams(params);

        holder.iv_app_icon.setImageDrawable(lists.get(position).getIcon());
        holder.tv_app_name.setText(lists.get(position).getName());
        if (mListener != null) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than taken from the bind, so it
                    // matches the row's current place even if rows have moved since.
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
}
