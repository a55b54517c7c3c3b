/*
 * Shows the songs in a list of Song objects, one row per song with its name, album and singer.
 * Tapping a row plays the song in MusicPlayerActivity, and the delete icon removes the song's file
 * and its list entry. The collect icon moves the file between the "collect" and "local" subfolders
 * of the app's music folder. Whether a song counts as collected is worked out from its file path
 * alone, with no separate flag. After each file change, updateFileFromDatabase drops the old path
 * from the system media store and asks for the music folder to be scanned again.
 */
package com.example.cursorspectrum.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cursorspectrum.DataBean.IntentData;
import com.example.cursorspectrum.DataBean.Song;
import com.example.cursorspectrum.MusicPlayer.MusicPlayerActivity;
import com.example.cursorspectrum.R;
import com.example.cursorspectrum.utils.CreateFileUtil;
import com.example.cursorspectrum.utils.ImageLoader;

import java.io.File;
import java.util.List;

public class LocalMusicAdapter extends BaseAdapter {


    private static final String TAG = "LocalMusicAdapter";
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
     * The list is kept by reference, and deletes and path changes made here go straight into the
     * caller's list.
     */
    public LocalMusicAdapter(Context context, List<Song> list, ListView listView) {
        this.context = context;
        this.list = list;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        mFirstStart = true;
    }

    @Override
    public int getCount() {
        // Follows the list's current size, so a removed song disappears once notifyDataSetChanged
        // runs.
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
            // A view is inflated only when none can be reused, and its ViewHolder is stored as the
            // tag to avoid repeated lookups.
            convertView = inflater.inflate(R.layout.local_music_list_detial, null);

            //设置item的宽高
            AbsListView.LayoutParams params = (AbsListView.LayoutParams)convertView.getLayoutParams();
            // A view inflated with a null parent has no layout params, so this branch sets full
            // width and a height of 200 pixels.
            if(params == null){
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,200));
            }else{
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = 200;
            }

            viewHolder.imageView = convertView.findViewById(R.id.iv_song_Image);
            viewHolder.iv_delete_music = convertView.findViewById(R.id.iv_delete_music);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_song_name);
            viewHolder.tvoriginSinger = convertView.findViewById(R.id.tv_originSinger);
            viewHolder.tvsinger = convertView.findViewById(R.id.tv_Singer);
            viewHolder.llMusicItem = convertView.findViewById(R.id.ll_music_item);
            viewHolder.iv_music_collect = convertView.findViewById(R.id.iv_music_collect);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The icon is reset on every bind because a reused view may have shown a different song.
        viewHolder.imageView.setImageResource(R.mipmap.ic_music);

        // Every bind rebuilds the music folder path from external storage and the two folder names
        // in CreateFileUtil, then creates that folder and its collect subfolder if they are
        // missing. mkdir creates one level only, so neither is created unless its parent already
        // exists.
        final CreateFileUtil fileUtil = new CreateFileUtil();
        String rootPath = Environment.getExternalStorageDirectory() + File.separator + fileUtil.FirstFolder + File.separator;
        String midPath = rootPath + fileUtil.SecondMusicFolder;
        File midPathFile = new File(midPath);
        if (!midPathFile.exists()) {
            midPathFile.mkdir();
        }
        //在音乐目录下创建收藏文件夹
        String disPath = midPath + File.separator + "collect";
        File disFile = new File(disPath);
        if (!disFile.exists()) {
            disFile.mkdir();
        }

        // A song is treated as collected when its path, ignoring case, starts with the collect
        // folder path. For example, with disPath "/root/M/collect" and a path of
        // "/root/m/collect/a.mp3", indexOf returns 0 and the selected icon is shown.
        if (list.get(position).getHqurl().toLowerCase().indexOf(disPath.toLowerCase()) == 0) {
            viewHolder.iv_music_collect.setImageResource(R.mipmap.icon_music_collect_selected);
        } else {
            viewHolder.iv_music_collect.setImageResource(R.mipmap.icon_music_collect_no_select);
        }

        viewHolder.llMusicItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // This uses the two-argument IntentData, holding only the song name and its file
                // path.
                intent.putExtra("intentData",new IntentData(list.get(position).getSongName(),list.get(position).getHqurl()));
                intent.setClass(context, MusicPlayerActivity.class);
                context.startActivity(intent);
            }
        });

        viewHolder.iv_delete_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the file is already missing, nothing is changed and the row stays.
                File file = new File(list.get(position).getHqurl());

                if (file.exists()) {
                    file.delete();
                    // This removes the song's media entry and queues the music folder for
                    // rescanning, as the collect moves below do.
                    updateFileFromDatabase(context, list.get(position).getHqurl(), midPath);
                    // The entry is removed only after updateFileFromDatabase, because that call
                    // reads the path through list.get(position); removing first would pass the
                    // next song's path.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            }
        });

        viewHolder.iv_music_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The folder paths are worked out again at click time and the folders recreated if
                // missing, the same way the bind code does.
                CreateFileUtil fileUtil1 = new CreateFileUtil();

                String rootPath1 = Environment.getExternalStorageDirectory() + File.separator + fileUtil1.FirstFolder + File.separator;
                String midPath1 = rootPath1 + fileUtil1.SecondMusicFolder;
                File file1 = new File(midPath1);
                if (!file1.exists()) {
                    file1.mkdir();
                }
                //在音乐目录下创建收藏文件夹
                String disPath1 = midPath1 + File.separator + "collect";
                File disFile1 = new File(disPath1);
                if (!disFile1.exists()) {
                    disFile1.mkdir();
                }

                // The same prefix test picks the direction: a song already under collect is moved
                // back to a "local" subfolder, and any other song is moved into collect.
                if (list.get(position).getHqurl().toLowerCase().indexOf(disPath1.toLowerCase()) == 0) {

                    String disTestPath = midPath1 + File.separator + "local";
                    File disTestFile = new File(disTestPath);
                    if (!disTestFile.exists()) {
                        disTestFile.mkdir();
                    }

                    // The target name is the song name plus ".mp3", whatever the source file's
                    // extension.
                    String disTestPath1 = disTestPath + File.separator + list.get(position).getSongName() + ".mp3";

                    // A move is a copy followed by a delete. If copyFile reports failure, the
                    // original is left alone and a toast reports that un-collecting failed.
                    if (fileUtil1.copyFile(list.get(position).getHqurl(), disTestPath1)) {

                        File fileC = new File(list.get(position).getHqurl());

                        if (fileC.exists()) {
                            fileC.delete();

                            // The song still holds its old path here, because setHqurl runs only
                            // below, so the media store row for the old path is the one removed.
                            updateFileFromDatabase(context, list.get(position).getHqurl(), midPath1);
                            notifyDataSetChanged();
                        }
                        // The new path is stored even when the source file was already gone, so
                        // the next bind and the next toggle both use the new location.
                        list.get(position).setHqurl(disTestPath1);

                        // The icon changes immediately, without waiting for a rebind.
                        viewHolder.iv_music_collect.setImageResource(R.mipmap.icon_music_collect_no_select);

                    } else {

                        Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();

                    }
                } else {

                    // A song that is not yet collected is copied into the collect folder under its
                    // song name plus ".mp3".
                    String disTestPath1 = disPath1 + File.separator + list.get(position).getSongName() + ".mp3";

                    if (fileUtil1.copyFile(list.get(position).getHqurl(), disTestPath1)) {
                        File fileC = new File(list.get(position).getHqurl());

                        if (fileC.exists()) {
                            fileC.delete();

                            updateFileFromDatabase(context, list.get(position).getHqurl(), midPath1);
                            notifyDataSetChanged();
                        }
                        list.get(position).setHqurl(disTestPath1);

                        viewHolder.iv_music_collect.setImageResource(R.mipmap.icon_music_collect_selected);
                    } else {
                        Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The view named for the original singer shows the album.
        viewHolder.tvTitle.setText(list.get(position).getSongName());
        viewHolder.tvoriginSinger.setText(list.get(position).getAlbum());
        viewHolder.tvsinger.setText(list.get(position).getSinger());

        return convertView;
    }

    /**
     * 刷新数据库
     *
     * @param updatePath
     */

    public static void updateFileFromDatabase(Context context, String updatePath, String scanFileName) {
        // Deletes the media store rows whose DATA column is updatePath, then scans
        // scanFileName.
        //删除歌曲数据库中的数据
        String where = MediaStore.Audio.Media.DATA + " = ?";
        // delete returns the number of rows removed. It is 0 when no row has that path, for
        // example when the file was never indexed, and the result is only logged.
        int status = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, new String[]{updatePath});
        if ((status > 0) == true) {
            Log.e(TAG, "媒体库更新成功！");
        }
        // scanFile runs asynchronously and both callbacks are empty, so this method returns before
        // the scan ends and no caller is told when it finishes. The path scanned is the music
        // folder, not the new file.
        MediaScannerConnection.scanFile(context, new String[]{scanFileName}, new String[]{"video/mp4", "audio/mp3"},
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    public void onMediaScannerConnected() {
                    }

                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

    }

    class ViewHolder {
        public ImageView imageView;
        public TextView tvTitle;
        public TextView tvoriginSinger;
        public TextView tvsinger;
        public LinearLayout llMusicItem;
        public ImageView iv_delete_music;
        public ImageView iv_music_collect;
    }
}
