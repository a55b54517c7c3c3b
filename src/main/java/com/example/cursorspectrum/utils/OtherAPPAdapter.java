/*
 * A list adapter shows one row per AppInfo, with its icon and name, and launches the app named by
 * that entry's package when the row is tapped. getView reuses recycled rows through a ViewHolder
 * kept as the view's tag. It then binds the icon, the name and a click listener for the current
 * position. startAPP asks the PackageManager for the package's launch intent and reports any
 * failure with a toast.
 */
package com.example.cursorspectrum.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cursorspectrum.DataBean.AppInfo;
import com.example.cursorspectrum.R;

import java.util.List;

public class OtherAPPAdapter extends BaseAdapter {
    private static final String TAG = "LocalMusicAdapter";
    private Context context;
    private LayoutInflater inflater;
    /** 数据源 */
    private List<AppInfo> list;
    private ListView listView;

    public OtherAPPAdapter(Context context, List<AppInfo> list, ListView listView) {
        this.context = context;
        this.list = list;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so an item's id changes whenever the list is reordered
        // or shrinks.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the layout params on the row's XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.other_app_list_detial, null);

            viewHolder.iv_app_icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);

            viewHolder.tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);

            viewHolder.rl_other_app = (RelativeLayout) convertView.findViewById(R.id.rl_other_app);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.iv_app_icon.setImageDrawable(this.list.get(position).getIcon());

        // A new listener is set on every bind, because a recycled row may now show a different
        // position.
        viewHolder.rl_other_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开启应用
                Toast.makeText(context, "跳转", Toast.LENGTH_SHORT).show();
                startAPP(OtherAPPAdapter.this.list.get(position).getPageName());
            }
        });

        viewHolder.tv_app_name.setText(list.get(position).getName());

        return convertView;
    }

    /**
     * 缓存子条目控件
     */
    class ViewHolder {
        public ImageView iv_app_icon;
        public RelativeLayout rl_other_app;
        public TextView tv_app_name;
    }

    public void startAPP(String packageName) {
        // Any exception while resolving or starting the launch intent is caught and turned into a
        // not-found toast.
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "未找到相关应用", Toast.LENGTH_LONG).show();
        }
    }
}
