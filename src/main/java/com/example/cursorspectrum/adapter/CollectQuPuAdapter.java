/*
 * Shows a list of saved spectrum scores (CollectHaveSpectrumBean) in a ListView, one row per entry
 * with a fixed icon and the entry's title. Tapping a row opens HaveSpectrumPlayActivity, passing
 * an IntentData extra under the key "intentData" that holds the entry's title, picture path and
 * music path. Tapping the row's delete icon removes the entry from the database through the
 * UtilDao given to the constructor and from the list, then redraws the ListView. The list is held
 * by reference, so the caller's list loses the entry as well.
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

import com.example.cursorspectrum.DataBean.CollectHaveSpectrumBean;
import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.HaveSpectrumPlayer.HaveSpectrumPlayActivity;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.SQLiteUtils.UtilDao;
import com.example.cursorspectrum.utils.ImageLoader;

import java.util.List;

public class CollectQuPuAdapter extends BaseAdapter {

    private static final String TAG = "LocalQuPuAdapter";
    private List<CollectHaveSpectrumBean> list;
    private LayoutInflater inflater;
    private boolean mFirstStart;
    public static String[] URLS;
    private int mStart, mEnd;
    private int mTotalItemCount;
    private Context context;
    private ListView listView;
    private ImageLoader imageLoader;

    private UtilDao dbCourser;

    /**
     * The list and the dao are stored as given: the adapter edits the caller's list in place and
     * uses the dao only for deletes.
     */
    public CollectQuPuAdapter(Context context, List<CollectHaveSpectrumBean> list,
                              ListView listView, UtilDao dbCourser) {
        this.context = context;
        this.list = list;
        this.listView = listView;
        this.dbCourser = dbCourser;
        inflater = LayoutInflater.from(context);
        mFirstStart = true;
    }

    @Override
    public int getCount() {
        // The row count tracks the list's current size, so after a delete and notifyDataSetChanged
        // the ListView asks for one row fewer.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so every id after a removed entry moves down by one.
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when the ListView has no view to reuse, and its ViewHolder is
        // kept as the tag so reused views skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.local_qupu_list_detail, null);

            //设置item的宽高
            AbsListView.LayoutParams params = (AbsListView.LayoutParams)convertView.getLayoutParams();
            // Inflating with a null parent leaves the view without layout params, so this branch
            // gives the row full width and a height of 200 pixels.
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


        // The icon is set on every bind because a reused view may have shown any other position.
        viewHolder.imageView.setImageResource(R.mipmap.ic_have_spectrum);
        viewHolder.llQuPuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Each getter reads the list at click time using the position captured at bind
                // time.
                intent.putExtra("intentData",new IntentData(list.get(position).getTitle(),list.get(position).getPicturePath(),list.get(position).getMusicPath()));
                intent.setClass(context, HaveSpectrumPlayActivity.class);
                context.startActivity(intent);
            }
        });

        viewHolder.iv_delete_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The title is read before the entry leaves the list, and the database row is
                // matched by title alone, not by position.
                dbCourser.delData("CollectHaveSpectrum", "title=?", new String[]{list.get(position).getTitle()});
                list.remove(position);
                // notifyDataSetChanged makes the ListView call getView again, which rebinds every
                // listener with the new positions.
                notifyDataSetChanged();

            }
        });
        viewHolder.tvTitle.setText(list.get(position).getTitle());

        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;
        public TextView tvTitle;
        public LinearLayout llQuPuItem;
        public ImageView iv_delete_music;

    }

}
