/*
 * Shows songs from a list of Song objects as a pick list, one row per song with a fixed icon and
 * the song name. Tapping a row's select icon sends the song's file path, its name and its position
 * to the onSelectMusicListener set through setOnItemMusicClickListener. The adapter never changes
 * the list, and the listener decides what a selection does.
 */
package com.example.cursorspectrum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cursorspectrum.DataBean.Song;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.utils.ImageLoader;

import java.util.List;

public class LocalSelectMusicAdapter extends BaseAdapter {

    private static final String TAG = "LocalSelectMusicAdapter";
    private List<Song> list;
    private LayoutInflater inflater;
    private boolean mFirstStart;
    public static String[] URLS;
    private int mStart, mEnd;
    private int mTotalItemCount;
    private Context context;
    private ListView listView;
    private ImageLoader imageLoader;

    /**
     * The list is held by reference and only read, so the caller must call notifyDataSetChanged
     * after changing it.
     */
    public LocalSelectMusicAdapter(Context context, List<Song> list,
                                   ListView listView) {
        this.context = context;
        this.list = list;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        mFirstStart = true;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A row is inflated only when no view can be reused, and the ViewHolder kept as the
            // tag avoids repeated lookups.
            convertView = inflater.inflate(R.layout.local_selecter_music_detial, null);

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

            viewHolder.imageView = convertView.findViewById(R.id.iv_song_Image);
            viewHolder.iv_select_music = convertView.findViewById(R.id.iv_select_music);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_song_name);
            viewHolder.llMusicItem = convertView.findViewById(R.id.ll_music_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The icon is reset on each bind because a reused view may have shown another song.
        viewHolder.imageView.setImageResource(R.mipmap.ic_music);
        // Only the select icon gets a listener here, so tapping elsewhere in the row sends
        // nothing.
        viewHolder.iv_select_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so setOnItemMusicClickListener must
                // run before any select icon is tapped.
                monSelectMusicListener.onSelectMusicURLClick(list.get(position).getHqurl(),list.get(position).getSongName(),position);
            }
        });
        viewHolder.tvTitle.setText(list.get(position).getSongName());

        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;
        public TextView tvTitle;
        public LinearLayout llMusicItem;
        public ImageView iv_select_music;

    }

    //定义一个回调接口
    public interface onSelectMusicListener {
        /**
         * Receives the song's file path, its name and its position in the list.
         */
        void onSelectMusicURLClick(String url,String songName,int index);
    }

    /**
     * Only one listener is held, so each call to the setter replaces the previous one.
     */
    private onSelectMusicListener monSelectMusicListener;

    public void setOnItemMusicClickListener(onSelectMusicListener monSelectMusicListener) {
        this.monSelectMusicListener = monSelectMusicListener;
    }

}
