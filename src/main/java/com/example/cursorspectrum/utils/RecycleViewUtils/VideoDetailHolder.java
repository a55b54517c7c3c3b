/*
 * Holds the views of one video entry row (title, type, download progress and the delete or cancel
 * controls) for a RecyclerView. The constructor looks each child up once by id, so later binding
 * of the row can reuse the stored references.
 */
package com.example.cursorspectrum.utils.RecycleViewUtils;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.cursorspectrum.DIYProgress.AnimDownloadProgressButton;
import com.example.cursorspectrum.R;

/*
  视频条目详情
 */

class VideoDetailHolder extends RecyclerView.ViewHolder {
    TextView tv_video_detail_title;// 视频条目详情title
    TextView tv_video_detail_type;// 视频条目类型

    /**
     * Progress button showing this entry's download state.
     */
    AnimDownloadProgressButton tv_download_progress;
    RelativeLayout rl_video_deal;// 删除 or 取消下载 布局
    ImageView iv_delete_video;// 删除下载视频
    ImageView iv_cancel_video;// 取消下载视频

    /**
     * The itemView must be inflated from a layout with all six ids; findViewById returns null for
     * any id it lacks.
     */
    public VideoDetailHolder(View itemView) {
        super(itemView);
        tv_video_detail_title = itemView.findViewById(R.id.tv_video_detail_title);
        tv_video_detail_type = itemView.findViewById(R.id.tv_video_detail_type);
        tv_download_progress = itemView.findViewById(R.id.tv_download_progress);
        rl_video_deal = itemView.findViewById(R.id.rl_video_deal);
        iv_delete_video = itemView.findViewById(R.id.iv_delete_video);
        iv_cancel_video = itemView.findViewById(R.id.iv_cancel_video);
    }
}
