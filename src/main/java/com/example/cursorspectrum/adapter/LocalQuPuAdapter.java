/*
 * Shows local score files (QuPu) in a ListView, one row per score with a fixed icon and the
 * score's name. Tapping a row opens HaveSpectrumPlayActivity, passing an IntentData extra under
 * "intentData" that holds the score name and image path. Tapping the delete icon removes the
 * score's image file from storage and, once the file is gone, removes its entry from the list and
 * redraws the ListView. No database or media store is touched here.
 */
package com.example.cursorspectrum.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.DataBean.QuPu;
import com.example.cursorspectrum.HaveSpectrumPlayer.HaveSpectrumPlayActivity;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.utils.ImageLoader;

import java.io.File;
import java.util.List;

public class LocalQuPuAdapter extends BaseAdapter {


    private static final String TAG = "LocalQuPuAdapter";
    private List<QuPu> list;
    private LayoutInflater inflater;
    private boolean mFirstStart;
    public static String[] URLS;
    private int mStart, mEnd;
    private int mTotalItemCount;
    private Context context;
    private ListView listView;
    private ImageLoader imageLoader;

    /**
     * The list is kept by reference, so deletes made here also shrink the caller's list.
     */
    public LocalQuPuAdapter(Context context, List<QuPu> list,
                            ListView listView) {
        this.context = context;
        this.list = list;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        mFirstStart = true;
    }

    @Override
    public int getCount() {
        // Follows the list's current size, so a deleted score disappears once notifyDataSetChanged
        // runs.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids after a removed score move down by one.
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A view is inflated only when none is offered for reuse, and its ViewHolder is kept
            // as the tag so later binds skip the lookups.
            convertView = inflater.inflate(R.layout.local_qupu_list_detail, null);

            //设置item的宽高
            AbsListView.LayoutParams params = (AbsListView.LayoutParams)convertView.getLayoutParams();
            // Inflating with a null parent leaves no layout params, so the row gets full width and
            // a height of 200 pixels.
            if(params == null){
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,200));
            }else{
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = 200;
            }

            viewHolder.imageView = convertView.findViewById(R.id.iv_qupu_Image);
            viewHolder.iv_delete_music = convertView.findViewById(R.id.iv_delete_music);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_qupu_name);
            viewHolder.llQuPuItem = convertView.findViewById(R.id.ll_qupu_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // The icon is set on each bind because a reused view may have shown any other row.
        viewHolder.imageView.setImageResource(R.mipmap.ic_have_spectrum);
        viewHolder.llQuPuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // This uses the two-argument IntentData with the score name and image path; no
                // music path is passed.
                intent.putExtra("intentData",new IntentData(list.get(position).getQupuName(),list.get(position).getImg_path()));
                intent.setClass(context, HaveSpectrumPlayActivity.class);
                context.startActivity(intent);
            }
        });

        viewHolder.iv_delete_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The score's only file is its image path, so deleting a score means deleting that
                // file.
                File file = new File(list.get(position).getImg_path());

                // The row is dropped when its file is already gone or is deleted now; a failed
                // delete keeps the row, since the file is still there.
                if (!file.exists() || file.delete()) {
                    list.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        // The title is set last, after both listeners are bound to this position.
        viewHolder.tvTitle.setText(list.get(position).getQupuName());

        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;
        public TextView tvTitle;
        public LinearLayout llQuPuItem;
        public ImageView iv_delete_music;

    }

}
