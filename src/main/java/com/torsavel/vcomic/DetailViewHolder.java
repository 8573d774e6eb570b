package com.torsavel.vcomic;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/*
 *  详细信息页面的 头部item
 */
class DetailViewHolder {

    final ChaptersAdapter adapter;

    DetailViewHolder(ChaptersAdapter adapter){
        this.adapter = adapter;
    }

    public View rootView; // 根

    public ImageView coverImage; // 封面

    public View headerBar; // 上部工具条

    public View footerBar; // 底部工具条

    public TextView uploaderText; // 上传者

    public TextView readCountText; // 阅读人数

    public TextView redTicketText; // 红票数

    public TextView blackTicketText; // 黑票数

    public View ticketRow; // 月票和黑票父布局

    public TextView ticketButton; // 投月票按钮

    public ImageView recentStatusIcon; // 最近阅读状态图标

    public TextView shelfButton; // 放到书架按钮

    public View recentLayout;// 最近阅读父布局

    /**
     * Shown and hidden together with recentLayout.
     */
    public View recentDivider;

    /**
     * Its tag holds the recent chapter's task or null. A Boolean stored under
     * R.id.recent_read_layout is read as forceLoad.
     */
    public View recentRow; // 最近阅读子布局

    public View recentTopBar;

    /**
     * In night mode buildHolder repoints this at the same bar as recentProgressBarNight.
     */
    public ProgressBar recentProgressBar; // 最近阅读进度条

    public ProgressBar recentProgressBarNight; // 夜间模式

    public TextView recentTitleText; // 最近阅读文本

    public View separatorTop; // 分割线上

    /**
     * Its tag holds the expand state: "initMeatrue", "expand" or "unexpand".
     */
    public TextView descText; // 描述

    public ImageButton expandButton; // 扩展按钮

    public TextView titleText; // 标题

    public View statusBackground; // 连载状态

    public Button downloadAllButton; // 下载全部

    public Button readOnlineButton; // 在线阅读

    public View downloadAllLayout; // 下载全部布局

    public View readOnlineLayout; // 在线阅读布局

    public View progressBackground; // 下载进度背景

    public View actionLayout; // 底部按钮父布局

    public View actionBottom; // 底部工具条

    public View actionTop; // 下载、阅读上部工具条

    public TextView bottomHintText; // 返回底部 提示框

    public TextView addBookButton; // 添加到书架

    public TextView ratingText; // 评分


}
