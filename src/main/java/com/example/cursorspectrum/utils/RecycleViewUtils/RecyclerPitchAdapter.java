/*
 * Lists pitch strings as short text rows, colors at most one of them red as the selected row, and
 * forwards taps and long presses to one listener. The selected index is kept in thisPosition but
 * only counts once setThisPosition has set is_click. Before that every row is black, row 0
 * included. A new selection shows only on rows that RecyclerView binds after it is set.
 */
package com.example.cursorspectrum.utils.RecycleViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cursorspectrum.R;

import java.util.List;

public class RecyclerPitchAdapter extends RecyclerView.Adapter<MyPitchViewHolder> {
    private Context context;
    private List<String> lists;
    private List<Integer> heights;
    /**
     * Index of the selected row. It starts at 0 but is ignored until is_click becomes true.
     */
    private int thisPosition;

    private Boolean is_click = false;

    public int getThisPosition() {
        return thisPosition;
    }

    /**
     * Refreshes no row itself. For example, moving the selection from 2 to 5 recolors both rows
     * only when they are rebound. Once this is called, is_click stays true.
     */
    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
        this.is_click = true;
    }


    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void ItemClickListener(View view, int position);

        void ItemLongClickListener(View view, int position);
    }

    public void setOnClickListener(OnItemClickListener mListener) {
        this.mListener = mListener; //设置监听器给自己建的
    }


    public RecyclerPitchAdapter(Context context, List<String> lists) {

        this.context = context;
        this.lists = lists;
    }

    @NonNull
    @Override
    public MyPitchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pitch_item_list,
                parent, false);
        return new MyPitchViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull MyPitchViewHolder holder, int position) {
        //手动设置每个item高度
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.height = 80;
        holder.itemView.setLayoutParams(params);
        holder.tv_pitch_value.setText(lists.get(position));
        // Every branch sets a color, because a recycled holder otherwise keeps the text color of
        // the row it showed before.
        if (position ==getThisPosition()){
            if(is_click){
                holder.tv_pitch_value.setTextColor(Color.RED);
            }else{
                holder.tv_pitch_value.setTextColor(Color.BLACK);
            }

        }else{
            holder.tv_pitch_value.setTextColor(Color.BLACK);
        }

        // Handlers are attached only if a listener was already set when this row was bound.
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


    }

    @Override
    public int getItemCount() {
        return lists.size();
    }
}
