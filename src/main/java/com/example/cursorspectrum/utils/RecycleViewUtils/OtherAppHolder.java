/*
 * RecyclerView row holder that looks up the app icon and name views once, at construction, so the
 * binding code can set them without repeated findViewById calls.
 */
package com.example.cursorspectrum.utils.RecycleViewUtils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.cursorspectrum.R;

/*
  其他应用条目：图标和名称
 */
class OtherAppHolder extends RecyclerView.ViewHolder {
    ImageView iv_app_icon;// 应用图标
    TextView tv_app_name;// 应用名称

    public OtherAppHolder(@NonNull View itemView) {
        super(itemView);
        iv_app_icon = itemView.findViewById(R.id.iv_app_icon);
        tv_app_name = itemView.findViewById(R.id.tv_app_name);
    }
}
