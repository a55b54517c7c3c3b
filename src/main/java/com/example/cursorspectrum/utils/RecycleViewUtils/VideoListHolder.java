/*
 * Holds the views of one video category row (title, entry count, and the icons that delete or
 * cancel the whole list) for a RecyclerView. Each view is found by id once, in the constructor.
 */
package com.example.cursorspectrum.utils.RecycleViewUtils;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.cursorspectrum.R;

/*
   视频条目列表
 */

class VideoListHolder extends RecyclerView.ViewHolder {
    TextView tv_video_classify_title;// 视频分类标题
    TextView tv_video_classify_num;// 视频分类包含条目

    /**
     * Layout holding the delete-all and cancel-all icons below.
     */
    RelativeLayout rl_net_video_deal;
    ImageView iv_net_delete_video_list;// 删除全部视频
    ImageView iv_net_cancel_video_list;// 取消全部视频

    /**
     * The itemView's layout must contain these five ids, or the missing fields stay null.
     */
    public VideoListHolder(View itemView) {
        super(itemView);
        tv_video_classify_title = itemView.findViewById(R.id.tv_video_classify_title);
        tv_video_classify_num = itemView.findViewById(R.id.tv_video_classify_num);

        rl_net_video_deal = itemView.findViewById(R.id.rl_net_video_deal);
        iv_net_delete_video_list = itemView.findViewById(R.id.iv_net_delete_video_list);
        iv_net_cancel_video_list = itemView.findViewById(R.id.iv_net_cancel_video_list);
    }

}
