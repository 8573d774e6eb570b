/*
 * Feeds the comic detail list. Position 0 is a header built from comicData, with the cover,
 * uploader, tickets, description, shelf button and a recent-read row. Each later position is one
 * chapter row from the chapters Vector, shown in reverse when state is 2. Row icons and progress
 * bars mirror the matching ChapterDownloadTask found through DownloadTaskList. Clicks on row icons
 * reach onClick, which either opens the reader at once or restarts a state-0 task with this
 * adapter as listener, so that onTaskFinished opens it later. When displayType is 1001, 1002 or
 * 1003, the list holds one placeholder row instead.
 */
package com.torsavel.vcomic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsavel.vcomic.adapter.ComicImageAdapter;
import com.torsavel.vcomic.download.ChapterDownloadTask;
import com.torsavel.vcomic.download.ChapterTaskListener;
import com.torsavel.vcomic.download.DownloadFilter;
import com.torsavel.vcomic.download.DownloadManager;
import com.torsavel.vcomic.download.DownloadQueue;
import com.torsavel.vcomic.download.DownloadTaskList;
import com.torsavel.vcomic.model.ChapterIndex;
import com.torsavel.vcomic.util.LayoutMetrics;
import com.torsavel.vcomic.util.SpanUtils;
import com.torsavel.vcomic.util.StringUtils;
import com.torsavel.vcomic.util.ThemeMode;
import com.torsavel.vcomic.util.ThemeResources;
import com.torsavel.vcomic.util.ToastHelper;

import java.util.HashMap;
import java.util.Vector;

/*
 * 章节适配器
 */
class ChaptersAdapter extends ComicImageAdapter implements View.OnClickListener, ChapterTaskListener {
    private final String logTag = "ChaptersAdapter";
    private Context context;
    /**
     * Each element is a HashMap read for the keys chapter_id, chapter_name_q and JsonUrl. The
     * field is the same reference as comicData.list, so the stored order never changes; reversal
     * happens only when rows are bound.
     */
    private Vector chapters; // 章节列表
    private DownloadManager downloadManager; // 接收章节下载请求
    /**
     * getCount adds this to the chapter count for the header at position 0. getView and
     * getItemViewType assume a single header, because they subtract 1 and test position 0
     * directly.
     */
    private byte headerCount = 1; // 头部偏移量
    /**
     * Both view type values must stay in the range 0 to getViewTypeCount() - 1 for ListView
     * recycling. ListView then hands header views back only to the header branch and row views
     * only to the row branch.
     */
    private final int headerViewType = 0; // 头部标记
    private final int itemViewType = 1; // 其余项目标记
    /**
     * Looked up lazily on the first chapter-row bind and then kept. It is only replaced while it
     * is still null, so a queue found once is reused for every later row of this adapter.
     */
    private DownloadQueue comicQueue; // 下载缓存
    private ChapterIndex comicData; // 详细信息页面数据

    /**
     * Set on every icon-row click from the Boolean stored under R.id.recent_read_layout. Only the
     * recent-read row carries true; chapter rows leave it false. onTaskFinished reuses the value
     * when a started task calls back.
     */
    private boolean forceLoad = false; // 是否点击的是最近阅读项

    private ComicDetailActivity detailActivity; // 详细信息页面activity句柄
    /**
     * Any value other than 2 shows chapters in stored order. Only 1 and 2 change the colors of the
     * download-all and read-online buttons in the header.
     */
    private int state = 1; // 排序状态, 为 2 时倒转章节顺序

    /**
     * The context is cast to ComicDetailActivity, so it must be that activity. Header listeners
     * and startPlayActivity calls go to detailActivity, taken from context. User id, chapter order
     * and the recent-read fields go to outerActivity, taken from activity. With null data,
     * chapters stays null and getCount returns 0 outside the placeholder modes.
     */
    public ChaptersAdapter(ComicDetailActivity activity, Context context, ChapterIndex data,
                           DownloadManager downloadManager) {
        this.outerActivity = activity;
        this.context = context;
        this.detailActivity = (ComicDetailActivity) context;
        this.activity = detailActivity;
        if (data != null) {
            this.comicData = data;
            chapters = comicData.list;
        }
        this.downloadManager = downloadManager;
        // scrollState is set to the column width from LayoutMetrics, and getView uses it as the
        // height of the placeholder row in display modes 1002 and 1003.
        this.scrollState = LayoutMetrics.getInstance(context).getColumnWidth();
    }

    public int getState() {
        return this.state;
    }

    /**
     * 把指定位置的章节信息交给下载管理器
     *
     * @param position 章节在列表中的下标
     */
    public void openChapter(int position) {
        if (chapters != null && position >= 0 && position < chapters.size()) {
            HashMap map = (HashMap) chapters.get(position);
            if (map != null) {
                // Comic-level fields come from comicData.titleMap and chapter-level fields from
                // the chapter's own map. Missing keys arrive at addChapter as null strings, and
                // the final argument is always false here.
                String name_ = (String) comicData.titleMap.get("name");
                String comic_id_ = (String) comicData.titleMap.get("comic_id");
                String cover_ = (String) comicData.titleMap.get("cover");
                String chapter_name_q_ = (String) map.get("chapter_name_q");
                String chapter_id_ = (String) map.get("chapter_id");
                String web_json_ = (String) map.get("JsonUrl");
                downloadManager.addChapter(position, name_, comic_id_, cover_, chapter_name_q_, chapter_id_, web_json_,
                        outerActivity.sinaUserId, false);
            }
        }
    }

    final ComicDetailActivity outerActivity;

    // 创建头部ui
    private DetailViewHolder buildHolder(View rootView) {
        DetailViewHolder detailViewHolder = new DetailViewHolder(this);
        detailViewHolder.rootView = rootView.findViewById(R.id.root_layout);
        detailViewHolder.coverImage = (ImageView) rootView.findViewById(R.id.cover_image);
        detailViewHolder.uploaderText = (TextView) rootView.findViewById(R.id.uploader_text);
        detailViewHolder.readCountText = (TextView) rootView.findViewById(R.id.read_count_text);
        detailViewHolder.headerBar = rootView.findViewById(R.id.header_bar);
        detailViewHolder.footerBar = rootView.findViewById(R.id.footer_bar);
        detailViewHolder.redTicketText = (TextView) rootView.findViewById(R.id.red_ticket_text);
        detailViewHolder.blackTicketText = (TextView) rootView.findViewById(R.id.black_ticket_text);
        detailViewHolder.shelfButton = (TextView) rootView.findViewById(R.id.shelf_action);
        detailViewHolder.ticketButton = (TextView) rootView.findViewById(R.id.ticket_action);
        detailViewHolder.addBookButton = (TextView) rootView.findViewById(R.id.add_book);
        detailViewHolder.recentLayout = rootView.findViewById(R.id.recent_read_layout);
        // The recent-read block reuses the ids of a chapter row, so it is searched inside
        // recentLayout to avoid matching other views. Because recentRow has the id
        // row_icon_button, onClick handles it in the same case as chapter rows.
        detailViewHolder.recentTopBar = detailViewHolder.recentLayout.findViewById(R.id.row_root);
        detailViewHolder.recentRow = detailViewHolder.recentLayout.findViewById(R.id.row_icon_button);
        detailViewHolder.recentStatusIcon = (ImageView) detailViewHolder.recentLayout.findViewById(R.id.row_status_icon);
        detailViewHolder.recentProgressBar = (ProgressBar) detailViewHolder.recentLayout
                .findViewById(R.id.row_progress_bar);
        detailViewHolder.recentProgressBarNight = (ProgressBar) detailViewHolder.recentLayout
                .findViewById(R.id.row_progress_bar_night);
        detailViewHolder.progressBackground = detailViewHolder.recentLayout.findViewById(R.id.row_footer);
        detailViewHolder.recentTitleText = (TextView) detailViewHolder.recentLayout.findViewById(R.id.row_title_text);
        detailViewHolder.ticketRow = rootView.findViewById(R.id.endty_ticket_layout);
        detailViewHolder.separatorTop = rootView.findViewById(R.id.separator_top);
        detailViewHolder.recentDivider = rootView.findViewById(R.id.separator_bottom);
        detailViewHolder.descText = (TextView) rootView.findViewById(R.id.comic_desc_text);
        detailViewHolder.expandButton = (ImageButton) rootView.findViewById(R.id.comic_expand_btn);
        // This marker means "not measured yet". getView shows the full text while the tag holds it
        // and registers DescPreDrawListener, which later switches the tag to "unexpand" when the
        // text runs past two lines.
        detailViewHolder.descText.setTag("initMeatrue");
        detailViewHolder.actionLayout = rootView.findViewById(R.id.bottom_buttons_layout);
        detailViewHolder.actionBottom = detailViewHolder.actionLayout.findViewById(R.id.bottom_bar);
        detailViewHolder.actionTop = detailViewHolder.actionLayout.findViewById(R.id.top_bar);
        detailViewHolder.downloadAllLayout = detailViewHolder.actionLayout.findViewById(R.id.download_all_layout);
        detailViewHolder.readOnlineLayout = detailViewHolder.actionLayout.findViewById(R.id.read_online_layout);
        detailViewHolder.titleText = (TextView) rootView.findViewById(R.id.comic_title_text);
        detailViewHolder.statusBackground = rootView.findViewById(R.id.comic_status_bg);
        detailViewHolder.downloadAllButton = (Button) detailViewHolder.actionLayout.findViewById(R.id.download_all_btn);
        detailViewHolder.readOnlineButton = (Button) detailViewHolder.actionLayout.findViewById(R.id.read_online_btn);
        detailViewHolder.bottomHintText = (TextView) detailViewHolder.actionLayout.findViewById(R.id.bottom_hint_button);
        detailViewHolder.ratingText = (TextView) detailViewHolder.actionLayout.findViewById(R.id.comic_rating_text);

        // Every header listener except recentRow goes to detailActivity. recentStatusIcon has the
        // id row_status_icon but is also wired to the activity, so onClick's row_status_icon case
        // only sees chapter rows.
        detailViewHolder.descText.setOnClickListener(detailActivity);
        detailViewHolder.redTicketText.setOnClickListener(detailActivity);
        detailViewHolder.blackTicketText.setOnClickListener(detailActivity);
        detailViewHolder.recentStatusIcon.setOnClickListener(detailActivity);
        detailViewHolder.recentRow.setOnClickListener(this);
        detailViewHolder.shelfButton.setOnClickListener(detailActivity);
        detailViewHolder.ticketButton.setOnClickListener(detailActivity);
        detailViewHolder.ratingText.setOnClickListener(detailActivity);
        detailViewHolder.addBookButton.setOnClickListener(detailActivity);
        detailViewHolder.addBookButton.setTag(Boolean.valueOf(false));

        detailViewHolder.downloadAllButton.setOnClickListener(detailActivity);
        detailViewHolder.readOnlineButton.setOnClickListener(detailActivity);
        detailViewHolder.bottomHintText.setOnClickListener(detailActivity);

        ThemeResources dayTheme = detailActivity.themeManager;
        // In night mode the day bar is hidden and the field is pointed at the night bar. Every
        // later progress update through recentProgressBar therefore reaches whichever bar is
        // visible.
        if (dayTheme.getMode() == ThemeMode.NIGHT.ordinal()) {
            detailViewHolder.recentProgressBar.setVisibility(View.GONE);
            detailViewHolder.recentProgressBar = detailViewHolder.recentProgressBarNight;
            detailViewHolder.recentProgressBar.setVisibility(View.VISIBLE);
        }

        detailViewHolder.rootView.setBackgroundResource(dayTheme.detailImageDefaultRes);
        detailViewHolder.ticketButton.setBackgroundResource(dayTheme.btnStyle2Res);
        detailViewHolder.shelfButton.setBackgroundResource(dayTheme.btnStyle9Res);
        detailViewHolder.addBookButton.setBackgroundResource(dayTheme.btnStyle2Res);

        detailViewHolder.downloadAllButton.setBackgroundResource(dayTheme.btnStyle1Res);
        detailViewHolder.readOnlineButton.setBackgroundResource(dayTheme.btnStyle1Res);
        detailViewHolder.redTicketText.setBackgroundResource(dayTheme.btnStyle1Res);
        detailViewHolder.blackTicketText.setBackgroundResource(dayTheme.btnStyle1Res);

        detailViewHolder.redTicketText.setCompoundDrawablesWithIntrinsicBounds(null,
                dayTheme.icComicStateRedDrawable, null, null);
        detailViewHolder.blackTicketText.setCompoundDrawablesWithIntrinsicBounds(null,
                dayTheme.icComicStateGrayDrawable, null, null);
        detailViewHolder.readOnlineButton.setCompoundDrawablesWithIntrinsicBounds(
                dayTheme.detailTipAscDrawable, null, null, null);
        detailViewHolder.downloadAllButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                dayTheme.detailTipDescDrawable, null);
        detailViewHolder.bottomHintText.setBackgroundResource(dayTheme.btnStyle1Res);
        detailViewHolder.ratingText.setBackgroundResource(dayTheme.btnStyle1Res);
        detailViewHolder.recentTopBar.setBackgroundResource(dayTheme.bgBtnStyleCnSpSelectorRes);
        detailViewHolder.actionTop.setBackgroundResource(dayTheme.bgBtnStyleCnSpSelectorRes);
        detailViewHolder.actionBottom.setBackgroundResource(dayTheme.bgBtnStyleCnSpSelectorRes);
        detailViewHolder.actionBottom.setBackgroundResource(dayTheme.bgBtnStyleCnSpSelectorRes);
        detailViewHolder.headerBar.setBackgroundResource(dayTheme.bgBtnStyleCnSpSelectorRes);
        detailViewHolder.ticketRow.setBackgroundResource(dayTheme.icHorizontalDividingLine2Res);
        detailViewHolder.separatorTop.setBackgroundResource(dayTheme.icHorizontalDividingLine2Res);
        detailViewHolder.recentDivider.setBackgroundResource(dayTheme.icHorizontalDividingLine2Res);
        detailViewHolder.downloadAllLayout.setBackgroundResource(dayTheme.icVerticalDividingLineRes);
        detailViewHolder.readOnlineLayout.setBackgroundResource(dayTheme.icVerticalDividingLineRes);
        detailViewHolder.progressBackground.setBackgroundResource(dayTheme.icVerticalDividingLineRes);
        detailViewHolder.footerBar.setBackgroundResource(dayTheme.icVerticalDividingLineRes);
        return detailViewHolder;
    }

    /**
     * A null argument keeps the previous data. Nothing is redrawn here, so a caller must follow it
     * with notifyChanged or notifyInvalidated.
     */
    public void setData(ChapterIndex data) {
        if (data != null) {
            this.comicData = data;
            this.chapters = comicData.list;
        }
    }

    /**
     * Reached only for tasks that onClick restarted in state 0 after calling setListener(this). It
     * passes 1 as the fifth argument, where the direct click paths pass 0. It reads forceLoad when
     * the callback arrives, so a row click in between changes the value used.
     */
    @Override
    public void onTaskFinished(ChapterDownloadTask task) {
        // 播放章节内容
        detailActivity.startPlayActivity(task.chapterId, task.chapterName, task.configLink, outerActivity.chapterOrder,
                1, forceLoad);
    }

    /**
     * A max of 0 draws an empty bar. It is used when no task exists for the chapter or when the
     * task is in state 5.
     */
    private void resetProgress(ProgressBar bar) {
        bar.setMax(0);
        bar.setProgress(0);
    }

    // 显示最近阅读
    private void bindRecentRead(DetailViewHolder holder) {
        HashMap cacheMap = this.comicData.cacheMap;
        // An empty cacheMap hides the row and leaves the outerActivity fields set by an earlier
        // bind untouched.
        if (cacheMap.size() != 0) {
            outerActivity.lastChapterId = (String) cacheMap.get("chapter_id");
            outerActivity.lastChapterName = (String) cacheMap.get("chapter_name");
            // currentpage must be an Integer. When it is absent the order stays null, so the
            // reader starts at page 0.
            Integer currentPage = (Integer) cacheMap.get("currentpage");
            outerActivity.defaultChapterOrder = currentPage == null ? null : String.valueOf(currentPage);
            Log.d("comic", "mRecentPageOffset = " + outerActivity.defaultChapterOrder);
            // Every header bind resets chapterOrder to the recorded page. Any value set elsewhere
            // is overwritten each time the header is redrawn.
            outerActivity.chapterOrder = outerActivity.defaultChapterOrder;
            outerActivity.jsonUrl = (String) cacheMap.get("JsonUrl");
            // Both the id and the name must be present. With either one missing, the row is hidden
            // even though the order and jsonUrl were already copied above.
            if (outerActivity.lastChapterId != null && outerActivity.lastChapterName != null) {
                holder.recentLayout.setTag(outerActivity.lastChapterId);
                holder.recentTitleText.setText("最近阅读:" + outerActivity.lastChapterName);
                int icongRes = detailActivity.themeManager.downloadItemStateNoneRes;
                // The queue is looked up by outerActivity.comicId, whereas chapter rows use
                // titleMap's comic_id. The task inside the queue is matched on lastChapterId.
                DownloadQueue downloadQueue = DownloadTaskList.getInstance().findTaskById(outerActivity.comicId);

                if (downloadQueue != null) {
                    ChapterDownloadTask findByName = downloadQueue.findByName(DownloadFilter.ALL, outerActivity.lastChapterId);
                    if (findByName != null) {
                        findByName.enabled = true;
                        // Storing the task as the tag sends onClick to its ChapterDownloadTask
                        // branch, which restarts a state-0 task or plays the recorded chapter.
                        holder.recentRow.setTag(findByName);
                        // The bar first takes the received and total byte counts. The state switch
                        // below may then override them: state 0 forces 100 of 100, and state 5
                        // empties the bar.
                        holder.recentProgressBar.setMax((int) findByName.totalSize);
                        holder.recentProgressBar.setProgress((int) findByName.receivedSize);
                        switch (findByName.state) {
                            case 0:
                                icongRes = detailActivity.themeManager.downloadItemStateIdleRes;
                                holder.recentProgressBar.setMax(100);
                                holder.recentProgressBar.setProgress(100);
                                break;
                            case 1:
                            case 4:
                                icongRes = detailActivity.themeManager.downloadItemStateWaitRes;
                                break;
                            case 2:
                                icongRes = detailActivity.themeManager.downloadItemStateDownloadingRes;
                                break;
                            case 3:
                                icongRes = detailActivity.themeManager.downloadItemStatePauseRes;
                                break;
                            case 5:
                                resetProgress(holder.recentProgressBar);
                                icongRes = detailActivity.themeManager.downloadItemStateFailedRes;
                                break;
                            default:
                                break;
                        }
                    } else {
                        resetProgress(holder.recentProgressBar);
                        // A null tag makes onClick play the recorded chapter straight from
                        // cacheMap's JsonUrl without touching any download task.
                        holder.recentRow.setTag(null);
                    }
                } else {
                    resetProgress(holder.recentProgressBar);
                    holder.recentRow.setTag(null);
                }

                holder.recentStatusIcon.setImageResource(icongRes);
                showRecentRead(holder);
            } else {
                hideRecentRead(holder);
            }
        } else {
            hideRecentRead(holder);
        }
    }

    // 显示最近阅读区域
    private void showRecentRead(final DetailViewHolder holder) {
        // Stored under the recent_read_layout key, separate from the plain tag. onClick copies it
        // into forceLoad, so only clicks on a visible recent row set it to true.
        holder.recentRow.setTag(R.id.recent_read_layout, true);
        holder.recentLayout.setVisibility(View.VISIBLE);
        holder.recentDivider.setVisibility(View.VISIBLE);
    }

    // 隐藏最近阅读区域
    private void hideRecentRead(final DetailViewHolder holder) {
        holder.recentRow.setTag(R.id.recent_read_layout, false);
        holder.recentLayout.setVisibility(View.GONE);
        holder.recentDivider.setVisibility(View.GONE);
    }

    /**
     * The tag argument is ignored. Both notify helpers only forward to the base adapter, which
     * makes the ListView call getView again for the visible rows.
     */
    public void notifyChanged(String tag) {
        super.notifyDataSetChanged();
    }

    /**
     * Redrawing rebinds the header, which recolors the two buttons, and rebinds every row, which
     * maps positions to the new order.
     */
    public void setState(int state) {
        this.state = state;
        notifyChanged("setState");
    }

    @Override
    public void onTaskCancelled() {
    }

    public void notifyInvalidated(String tag) {
        super.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        if (displayType == 1002 || displayType == 1001 || displayType == 1003) {
            return 1;
        } else {
            if (this.chapters != null) {
                return chapters.size() + this.headerCount;
            } else {
                return 0;
            }
        }
    }

    @Override
    public Object getItem(int index) {
        if (displayType == 1002 || displayType == 1001 || displayType == 1003) {
            return null;
        } else if (chapters != null && chapters.size() != 0) {
            return chapters.get(index);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerViewType;
        } else {
            return itemViewType;
        }
    }

    @SuppressWarnings({"deprecation", "static-access"})
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (displayType == 1001) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_vertical_layout_hight, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 0));
        } else if (displayType != 1002 && displayType != 1003) {
            StringBuffer sb;
            DetailViewHolder detailViewHolder;
            switch (getItemViewType(index)) {
                case headerViewType:
                    if (convertView == null) {
                        // A new header view is built and tagged with its holder. A recycled one
                        // gets its holder back from the tag.
                        convertView = LayoutInflater.from(context).inflate(R.layout.comic_detail_header, null);
                        detailViewHolder = buildHolder(convertView);
                        convertView.setTag(detailViewHolder);
                    } else {
                        detailViewHolder = (DetailViewHolder) convertView.getTag();
                    }
                    // A recycled view can arrive without a holder, for example a placeholder row
                    // that was given out earlier for position 0 with the header view type. Such a
                    // view is replaced by a freshly built header.
                    if (detailViewHolder == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.comic_detail_header, null);
                        detailViewHolder = buildHolder(convertView);
                        convertView.setTag(detailViewHolder);
                    }

                    // 上传者和阅读数
                    String uploader = (String) comicData.titleMap.get("sina_nickname");
                    String read_count = (String) comicData.ticketInfo.get("click_num");
                    detailViewHolder.uploaderText.setText(SpanUtils.createHighlightSpan("上传：", uploader));

                    detailViewHolder.readCountText.setText(SpanUtils.createHighlightSpan("阅读：", read_count));

                    String red_ticket_num = (String) comicData.ticketInfo.get("ticket_red_num");
                    String black_ticket_num = (String) comicData.ticketInfo.get("ticket_black_num");
                    detailViewHolder.redTicketText.setText(red_ticket_num);
                    detailViewHolder.blackTicketText.setText(black_ticket_num);

                    String desc = (String) comicData.titleMap.get("description");
                    outerActivity.description = desc;
                    // The literal text "null" is treated like a missing description.
                    // outerActivity.description still receives the raw value.
                    if (desc == null || "".equals(desc) || "null".equals(desc)) {
                        detailViewHolder.descText.setText("暂无简介内容");
                    } else {
                        detailViewHolder.descText.setText(desc);
                    }

                    // Once the server flag is read, it is replaced by -1. That matches neither
                    // branch, so later rebinds keep detailActivity.addedToShelf as the activity
                    // last set it instead of resetting it from the server value.
                    if (comicData.idMap != null && comicData.idMap.containsKey("add_book_sta")) {
                        int status = (Integer) comicData.idMap.get("add_book_sta");
                        // 1 表示已在书架中, 0 表示不在; 处理后置为 -1
                        if (status == 1) {
                            detailActivity.addedToShelf = true;
                            comicData.idMap.put("add_book_sta", -1);
                        } else if (status == 0) {
                            detailActivity.addedToShelf = false;
                            comicData.idMap.put("add_book_sta", -1);
                        }
                    }
                    detailViewHolder.addBookButton.setEnabled(detailActivity.isLoading);
                    if (detailActivity.addedToShelf) {
                        detailViewHolder.addBookButton.setText(outerActivity.getText(R.string.remove_from_shelf).toString());
                    } else {

                        detailViewHolder.addBookButton.setText(outerActivity.getText(R.string.add_to_shelf).toString());
                    }

                    // String concatenation turns a missing cover into the text "null", so
                    // displayImage always receives a non-null URL.
                    String coverUrl = "" + comicData.titleMap.get("cover");
                    detailActivity.imageLoader.displayImage(coverUrl, detailViewHolder.coverImage, getThumbOptions());
                    // "initMeatrue" and "expand" show up to 100 lines with no ellipsis, and
                    // "unexpand" shows 2 lines ending in an ellipsis. Any other tag leaves the
                    // previous setting in place.
                    String state = (String) detailViewHolder.descText.getTag();
                    if ("expand".equals(state) || "initMeatrue".equals(state)) {
                        detailViewHolder.descText.setMaxLines(100);
                        detailViewHolder.descText.setEllipsize(null);
                        detailViewHolder.expandButton.setImageResource(R.drawable.ic_expand_up);
                    } else if ("unexpand".equals(state)) {
                        detailViewHolder.descText.setMaxLines(2);
                        detailViewHolder.descText.setEllipsize(TextUtils.TruncateAt.END);
                        detailViewHolder.expandButton.setImageResource(R.drawable.ic_expand_down);
                    }

                    TextView descText = detailViewHolder.descText;
                    ImageButton expandButton = detailViewHolder.expandButton;

                    // While the text is still unmeasured, a one-shot pre-draw listener checks the
                    // real line count after layout. If the description is longer than two lines,
                    // it switches the tag and asks for a redraw.
                    if ("initMeatrue".equals(state)) {
                        detailViewHolder.descText.getViewTreeObserver().addOnPreDrawListener(
                                new DescPreDrawListener(this, descText, expandButton));
                    }

                    String endStatus = (String) comicData.titleMap.get("is_end");
                    // 连载中
                    if ("连载中".equals(endStatus))
                        detailViewHolder.statusBackground.setBackgroundResource(R.drawable.cm_bg_is_end);
                    else
                        detailViewHolder.statusBackground.setBackgroundResource(R.drawable.cm_bg_is_playing);

                    // The two button text colors are swapped to reflect the sort order.
                    if (this.state == 2) {
                        detailViewHolder.downloadAllButton.setTextColor(outerActivity.themeManager.textBtnTextColor4);
                        detailViewHolder.readOnlineButton.setTextColor(outerActivity.themeManager.textBtnTextColor6);
                    } else if (this.state == 1) {
                        detailViewHolder.downloadAllButton.setTextColor(outerActivity.themeManager.textBtnTextColor6);
                        detailViewHolder.readOnlineButton.setTextColor(outerActivity.themeManager.textBtnTextColor4);
                    }

                    bindRecentRead(detailViewHolder);
                    break;
                case itemViewType:
                    ChapterViewHolder chapterViewHolder;
                    // A new row is inflated, and its holder and theme are set up once. Recycled
                    // rows reuse the holder from the tag and keep the theme they were built with.
                    if (convertView == null) {
                        chapterViewHolder = new ChapterViewHolder(this);
                        convertView = LayoutInflater.from(context).inflate(R.layout.comic_chapter_row, null);
                        chapterViewHolder.rowRoot = convertView.findViewById(R.id.row_root);
                        chapterViewHolder.iconButton = convertView.findViewById(R.id.row_icon_button);
                        chapterViewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.row_status_icon);
                        chapterViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.row_progress_bar);
                        chapterViewHolder.nightProgressBar = (ProgressBar) convertView.findViewById(R.id.row_progress_bar_night);
                        chapterViewHolder.titleText = (TextView) convertView.findViewById(R.id.row_title_text);
                        chapterViewHolder.rowFooter = convertView.findViewById(R.id.row_footer);
                        convertView.setTag(chapterViewHolder);
                        // In night mode the holder's progressBar field is pointed at the night bar
                        // and the day bar is hidden, so the binding code below needs no theme
                        // check.
                        if (outerActivity.themeManager.getMode() == ThemeMode.NIGHT.ordinal()) {
                            chapterViewHolder.progressBar.setVisibility(View.GONE);
                            chapterViewHolder.progressBar = chapterViewHolder.nightProgressBar;
                            chapterViewHolder.progressBar.setVisibility(View.VISIBLE);
                        }
                        chapterViewHolder.rowRoot.setBackgroundResource(outerActivity.themeManager.bgBtnStyleCnSpSelectorRes);
                        chapterViewHolder.iconButton.setBackgroundResource(outerActivity.themeManager.btnStyle1Res);
                        chapterViewHolder.statusIcon.setBackgroundResource(outerActivity.themeManager.btnStyle1Res);
                        chapterViewHolder.rowFooter.setBackgroundResource(outerActivity.themeManager.icVerticalDividingLineRes);
                    } else {
                        chapterViewHolder = (ChapterViewHolder) convertView.getTag();
                    }

                    // Converts the list position into a chapter index by removing the header.
                    // Example with 10 chapters and state 2: position 1 gives 0, which becomes 10 -
                    // 1 - 0 = 9, so the last stored chapter appears first. If the index is out of
                    // range or the list is null, the recycled row keeps its old contents.
                    int chapLoc = index - 1;
                    if (this.chapters != null) {
                        int chapterCount = chapters.size();
                        if (chapters != null && chapLoc < chapterCount) {
                            // 倒序显示时换算成列表中的真实下标
                            if (this.state == 2) {
                                chapLoc = chapterCount - 1 - chapLoc;
                            }
                            final HashMap map = (HashMap) this.chapters.get(chapLoc);
                            if (map != null) {
                                chapterViewHolder.statusIcon.setOnClickListener(this);
                                chapterViewHolder.iconButton.setOnClickListener(this);
                                // The tags hold the index in stored order, already reversed when
                                // needed. onClick uses them directly as indexes into chapters
                                // without converting them again.
                                chapterViewHolder.statusIcon.setTag(Integer.valueOf(chapLoc));
                                chapterViewHolder.iconButton.setTag(Integer.valueOf(chapLoc));
                                int contentRes = detailActivity.themeManager.downloadItemStateNoneRes;
                                DownloadTaskList instance = DownloadTaskList.getInstance();
                                String comic_id = (String) comicData.titleMap.get("comic_id");
                                String chapter_id = (String) map.get("chapter_id");

                                // Rows look up their queue with titleMap's comic_id. The result is
                                // cached in comicQueue, so all later rows skip the
                                // DownloadTaskList lookup.
                                if (comicQueue == null) {
                                    comicQueue = instance.findTaskById(comic_id);
                                }
                                sb = new StringBuffer();

                                sb.append("ChaptersAdapter >> getView >> ").append(", chapter:");
                                if (comicQueue != null) {
                                    ChapterDownloadTask findByName = comicQueue.findByName(DownloadFilter.ALL, chapter_id);
                                    sb.append(findByName);
                                    if (findByName != null) {
                                        // The same state mapping as the recent-read row: 0 is idle
                                        // with a full bar, 1 and 4 wait, 2 downloading, 3 paused,
                                        // and 5 failed with an empty bar. Other states keep the
                                        // byte counts and the default "none" icon.
                                        chapterViewHolder.progressBar.setMax((int) findByName.totalSize);
                                        chapterViewHolder.progressBar.setProgress((int) findByName.receivedSize);
                                        switch (findByName.state) {
                                            case 0:
                                                contentRes = detailActivity.themeManager.downloadItemStateIdleRes;
                                                chapterViewHolder.progressBar.setMax(100);
                                                chapterViewHolder.progressBar.setProgress(100);
                                                break;
                                            case 1:
                                            case 4:
                                                contentRes = detailActivity.themeManager.downloadItemStateWaitRes;
                                                break;
                                            case 2:
                                                contentRes = detailActivity.themeManager.downloadItemStateDownloadingRes;
                                                break;
                                            case 3:
                                                contentRes = detailActivity.themeManager.downloadItemStatePauseRes;
                                                break;
                                            case 5:
                                                resetProgress(chapterViewHolder.progressBar);
                                                contentRes = detailActivity.themeManager.downloadItemStateFailedRes;
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        resetProgress(chapterViewHolder.progressBar);
                                    }
                                } else {
                                    resetProgress(chapterViewHolder.progressBar);
                                }

                                chapterViewHolder.statusIcon.setImageResource(contentRes);

                                // chapter_name_q is passed with the markers "<em" and "</em>" to
                                // StringUtils.extractBetween, and the result becomes the row
                                // title. onClick uses the same extraction for the reader's chapter
                                // name.
                                final String chap_name = StringUtils.extractBetween(
                                        (String) map.get("chapter_name_q"), "<em", "</em>");
                                chapterViewHolder.titleText.setText(chap_name);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Display modes 1002 and 1003 inflate a new row on each call. Its height is the column
            // width saved in scrollState, and it shows the theme's download-error image.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_vertical_layout, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, scrollState));
            ((ImageView) convertView.findViewById(R.id.img)).setImageResource(outerActivity.themeManager.comicDownloadErrorRes);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.row_status_icon: {

                int chapLoc = (Integer) view.getTag();
                // The tag is the stored-order index that getView set on the icon.
                detailActivity.startChapterAction(ChapterAction.CHAPTER, chapLoc);
            }
            break;
            case R.id.row_icon_button: {

                // Reset on every click. Chapter rows never receive the recent_read_layout key, so
                // their clicks leave forceLoad false.
                forceLoad = false;
                Object tagObj = view.getTag(R.id.recent_read_layout);
                if(tagObj != null && tagObj instanceof Boolean){
                    forceLoad = (Boolean) tagObj;
                }
                Object tag = view.getTag();

                // A null tag means the recent row had no matching task. The recorded chapter is
                // then played using cacheMap's JsonUrl and outerActivity's last chapter id and
                // name.
                if (tag == null) {
                    String jsonUrl = (String) comicData.cacheMap.get("JsonUrl");
                    detailActivity.startPlayActivity(outerActivity.lastChapterId, outerActivity.lastChapterName, jsonUrl,
                            outerActivity.chapterOrder, 0, forceLoad);
                    return;
                }
                if (tag instanceof Integer) {

                    int startChapLoc = (Integer) view.getTag();
                    // The bounds are checked again at click time because setData can replace
                    // chapters after the row was bound. An index past the new list shows a toast
                    // instead of playing.
                    if (startChapLoc >= 0 && startChapLoc < chapters.size()) {
                        HashMap chapterMap = (HashMap) chapters.get(startChapLoc);
                        if (chapterMap != null) {
                            String comic_id = (String) comicData.titleMap.get("comic_id");
                            String chapter_id = (String) chapterMap.get("chapter_id");
                            final String chapter_name = StringUtils.extractBetween(
                                    (String) chapterMap.get("chapter_name_q"), "<em", "</em>");
                            DownloadTaskList instance = DownloadTaskList.getInstance();
                            DownloadQueue downloadQueue = instance.findTaskById(comic_id);
                            if (downloadQueue != null) {
                                ChapterDownloadTask findByName = downloadQueue.findByName(
                                        DownloadFilter.ALL, chapter_id);
                                if (findByName != null) {
                                    // In state 0 the task is restarted with this adapter as its
                                    // listener, and onTaskFinished then opens
                                    // the reader. Any other state, or no task at all, plays the
                                    // chapter at once.
                                    if (findByName.state == 0) {
                                        findByName.setListener(this);
                                        findByName.startAvailable();
                                    } else {
                                        String jsonUrl = (String) chapterMap.get("JsonUrl");
                                        detailActivity.startPlayActivity(chapter_id, chapter_name, jsonUrl,
                                                outerActivity.chapterOrder, 0, forceLoad);
                                    }
                                } else {
                                    String jsonUrl = (String) chapterMap.get("JsonUrl");
                                    detailActivity.startPlayActivity(chapter_id, chapter_name, jsonUrl,
                                            outerActivity.chapterOrder, 0, forceLoad);
                                }
                            } else {
                                String jsonUrl = (String) chapterMap.get("JsonUrl");
                                detailActivity.startPlayActivity(chapter_id, chapter_name, jsonUrl,
                                        outerActivity.chapterOrder, 0, forceLoad);
                            }
                        } else {
                            // A null chapter entry also produces the toast, so a click never
                            // reaches startPlayActivity without chapter data.
                            ToastHelper.getInstance(detailActivity).showText(
                                    "数据异常,无法播放~~", false);
                        }
                    } else {
                        ToastHelper.getInstance(detailActivity).showText(
                                "数据异常,无法播放~~", false);
                    }
                } else if (tag instanceof ChapterDownloadTask) {
                    ChapterDownloadTask findByName = (ChapterDownloadTask) tag;
                    // 状态为 0 时重新启动下载任务
                    if (findByName.state == 0) {
                        findByName.setListener(this);
                        findByName.startAvailable();
                    } else {
                        // For any state other than 0, the recorded last-read chapter is played
                        // using cacheMap's JsonUrl, not the task's own fields.
                        String jsonUrl = (String) comicData.cacheMap.get("JsonUrl");
                        detailActivity.startPlayActivity(outerActivity.lastChapterId, outerActivity.lastChapterName, jsonUrl,
                                outerActivity.chapterOrder, 0, forceLoad);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

}
