/*
 * Holds the views of one chapter row. ChaptersAdapter fills it once when it inflates
 * comic_chapter_row and stores it as the row's tag for reuse. In night mode, progressBar is
 * replaced by nightProgressBar.
 */
package com.torsavel.vcomic;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/*
 * 常规显示模式下的item
 */
class ChapterViewHolder {

    final ChaptersAdapter adapter;

    ChapterViewHolder(ChaptersAdapter adapter){
        this.adapter = adapter;
    }


    public View rowRoot; // item根

    public View iconButton; // 图标按钮

    public ImageView statusIcon; // 状态图标

    public ProgressBar progressBar; // 下载进度条

    public ProgressBar nightProgressBar; // 夜间进度条

    public TextView titleText; // 标题

    public View rowFooter;
}
