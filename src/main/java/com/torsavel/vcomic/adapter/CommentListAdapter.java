/*
 * Feeds a comment list in which each top-level comment from a Catalog becomes a row with avatar,
 * badge, name, time and content, and its nested replies are inflated into the row's reply
 * container. The inherited displayType switches the whole list to a single placeholder row: 1001
 * gives a zero-height ad placeholder, 1002 an empty-comments image and 1003 an error image. A
 * click on a row or a reply passes its data map and screen rectangle to
 * CommentListActivity.showMenu. A click on an avatar or a name opens the Weibo profile whose id is
 * stored in that view's tag.
 */
package com.torsavel.vcomic.adapter;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavel.vcomic.CommentListActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.model.Catalog;
import com.torsavel.vcomic.model.ResultCache;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.DateUtils;
import com.torsavel.vcomic.util.LayoutMetrics;
import com.torsavel.vcomic.util.StringUtils;
import com.torsavel.vcomic.util.WeiboProfileUtil;

import java.util.HashMap;
import java.util.Vector;

public class CommentListAdapter extends ComicImageAdapter implements
        View.OnClickListener {

    /**
     * Same object as the inherited activity field, kept with its concrete type so themeManager,
     * imageLoader and showMenu can be reached.
     */
    private CommentListActivity commentActivity;

    public CommentListAdapter(CommentListActivity activity, Catalog data) {
        this.commentActivity = activity;
        this.activity = activity;
        this.commentData = data;
        // Takes the catalog's list only when a catalog is given and comments is still unset. The
        // Vector is then shared with the Catalog, so addComments later appends into catalog.list
        // itself.
        if (this.commentData != null && this.comments == null) {
            this.comments = this.commentData.list;
        }
        // The inherited scrollState field holds the LayoutMetrics column width here, and getView
        // uses it as the height of the end-of-list placeholder row.
        this.scrollState = LayoutMetrics.getInstance(activity).getColumnWidth();
    }


    private Catalog commentData;
    private Vector comments;

    /**
     * Passes the content through extractBetween with the image-tag markers, and turns a null or
     * zero-length result into an empty string so the caller always gets a non-null value.
     */
    private String getContentText(HashMap data) {
        String plain = StringUtils.extractBetween(AppHelper.getMapValue(data, "content"), "<img", "/>");
        return (plain == null || plain.length() == 0) ? "" : plain;
    }

    /**
     * With simple true, only the relative time is returned, which is what replies use. Otherwise
     * the floor is appended after a space, so a relative time R and floor 12 give "R 12".
     */
    private String formatHeader(HashMap data, boolean simple) {
        String rawTime = AppHelper.getMapValue(data, "create_time");
        String floor = AppHelper.getMapValue(data, "floor");
        String relative = DateUtils.formatRelativeTime(rawTime);
        return !simple ? new StringBuilder(String.valueOf(relative)).append(" ").append(floor).append("").toString() : relative;
    }

    /**
     * Null views and null text are skipped, so a missing layout id or map value leaves the
     * recycled view's previous text in place; getView ignores the returned flag.
     */
    private boolean setTextIfPresent(TextView view, String text) {
        boolean isSetAlready = false;
        if (view != null && text != null) {
            view.setText(text);
            isSetAlready = true;
        }
        return isSetAlready;
    }

    public Catalog getData() {
        return this.commentData;
    }

    /**
     * Appends a page of comments. A null page is ignored, and a new Vector is created when there
     * is no list yet.
     */
    public void addComments(Vector newComment) {
        if (newComment != null) {
            if (this.comments == null) {
                this.comments = new Vector();
            }
            this.comments.addAll(newComment);
        }
    }

    @Override
    public int getCount() {
        // Any of the three placeholder display types forces exactly one row whatever the comment
        // count; otherwise the count is the list size, or 0 when there is no list.
        return (this.displayType == 1002 || this.displayType == 1001 || this.displayType == 1003) ? 1 : this.comments != null ? this.comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw element, which getView treats as a ResultCache rather than the map
        // inside it; Vector.get throws for a position outside the list.
        return this.comments != null ? this.comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CommentHolder holder;
        HashMap comment;
        String userId;
        // The placeholder branches inflate a fresh view on every call and overwrite the recycled
        // one.
        if (displayType == 1001) {
            view = LayoutInflater.from(commentActivity).inflate(R.layout.ad_places_holder, null);
            // A height of 0 keeps the ad placeholder in the list without taking visible space.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        } else if (displayType == 1002 || displayType == 1003) {

            view = LayoutInflater.from(commentActivity).inflate(R.layout.list_item_end, null);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, scrollState));
            ImageView bgView = (ImageView) view.findViewById(R.id.list_end_bg);
            // 1002 uses the theme's empty-comments background, and 1003 uses its download-error
            // background.
            bgView.setImageResource(displayType == 1002 ? commentActivity.themeManager.bgCommentEmptyRes : commentActivity.themeManager.comicDownloadErrorRes);
        } else {
            // A new row has its views looked up once and its avatar and name wired to this
            // adapter's onClick; a recycled row takes its holder back from the tag.
            if (view == null) {
                holder = new CommentHolder();
                view = LayoutInflater.from(commentActivity).inflate(R.layout.comment_list_item, null);
                holder.avatar = (ImageView) view.findViewById(R.id.comment_avatar);
                holder.vipBadge = (ImageView) view.findViewById(R.id.comment_vip);
                holder.nameText = (TextView) view.findViewById(R.id.comment_name);
                holder.timeText = (TextView) view.findViewById(R.id.comment_time);
                holder.contentText = (TextView) view.findViewById(R.id.comment_content);
                holder.replyContainer = (LinearLayout) view.findViewById(R.id.replybar);
                holder.divider = view.findViewById(R.id.margin);
                holder.avatar.setOnClickListener(this);
                holder.nameText.setOnClickListener(this);
                view.setTag(holder);
            } else {
                holder = (CommentHolder) view.getTag();
            }
            // Theme colours and backgrounds are reapplied on every bind, so a recycled row follows
            // a theme change.
            holder.replyContainer.setBackgroundResource(commentActivity.themeManager.replylistLinearBackgroundRes);
            holder.nameText.setTextColor(commentActivity.themeManager.listNameColor);
            holder.timeText.setTextColor(commentActivity.themeManager.listNameColor);
            holder.contentText.setTextColor(commentActivity.themeManager.listContentColor);
            holder.divider.setBackgroundDrawable(commentActivity.themeManager.icHorizontalDividingLine2Drawable);
            // For a position past the list, or a null entry, the recycled row keeps its old
            // content.
            if (position < this.comments.size()) {
                ResultCache entry = (ResultCache) this.comments.get(position);
                if (entry != null) {
                    comment = entry.map;
                    userId = AppHelper.getMapValue(comment, "sina_user_id");
                    // The user id goes into the avatar and name tags, and onClick treats a String
                    // tag as a profile id.
                    holder.avatar.setTag(userId);
                    holder.nameText.setTag(userId);
                    String thumbBitmap = AppHelper.getMapValue(comment, "avatar");
                    commentActivity.imageLoader.displayImage(thumbBitmap, holder.avatar, defaultOptions, loadListener);
                    // When both verified keys exist they decide the badge: type 0 shows
                    // laba_office, a positive type shows laba_daren, and a negative type or
                    // verified false hides it. Without those keys, an is_vip value of "1" only
                    // makes the badge visible, with whatever image it already holds.
                    if (comment.containsKey("verified") && comment.containsKey("verified_type")) {
                        // These casts expect a Boolean and an Integer in the map; any other value
                        // type throws ClassCastException.
                        if (((Boolean) comment.get("verified")).booleanValue()) {
                            int type = ((Integer) comment.get("verified_type")).intValue();
                            if (type == 0) {
                                holder.vipBadge.setImageResource(R.drawable.laba_office);
                                holder.vipBadge.setVisibility(View.VISIBLE);
                            } else if (type > 0) {
                                holder.vipBadge.setImageResource(R.drawable.laba_daren);
                                holder.vipBadge.setVisibility(View.VISIBLE);
                            } else {
                                holder.vipBadge.setVisibility(View.GONE);
                            }
                        } else {
                            holder.vipBadge.setVisibility(View.GONE);
                        }
                    } else if ("1".equals(AppHelper.getMapValue(comment, "is_vip"))) {
                        holder.vipBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.vipBadge.setVisibility(View.GONE);
                    }
                    setTextIfPresent(holder.timeText, formatHeader(comment, false));
                    setTextIfPresent(holder.nameText, AppHelper.getMapValue(comment, "nickname"));
                    setTextIfPresent(holder.contentText, getContentText(comment));
                    // The map is kept on the holder so that onClick can hand it to showMenu.
                    holder.dataTag = comment;
                    int size = entry.order.size();
                    if (entry.order != null && size != 0) {
                        // Replies are rebuilt from scratch on every bind: old reply views are
                        // removed, and one comment_item view with its own holder is inflated for
                        // each entry of entry.order.
                        holder.replyContainer.removeAllViews();
                        holder.replyContainer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < size; i++) {
                            HashMap nestedComment = (HashMap) entry.order.get(i);
                            View nestedView = LayoutInflater.from(commentActivity).inflate(R.layout.comment_item, null);
                            nestedView.setBackgroundResource(commentActivity.themeManager.bgListSelectorStyle2Res);
                            // Each reply's ReplyHolder becomes the reply view's tag. A click on it
                            // reaches onClick as a ReplyHolder but not as a CommentHolder, so the
                            // reply is marked noreply yes.
                            ReplyHolder replyHolder = new ReplyHolder();
                            replyHolder.avatar = (ImageView) nestedView.findViewById(R.id.main_avatar);
                            replyHolder.vipBadge = (ImageView) nestedView.findViewById(R.id.main_vip);
                            replyHolder.nameText = (TextView) nestedView.findViewById(R.id.title_text);
                            replyHolder.timeText = (TextView) nestedView.findViewById(R.id.time_text);
                            replyHolder.contentText = (TextView) nestedView.findViewById(R.id.content_text);
                            replyHolder.nameText.setTextColor(commentActivity.themeManager.listNameColor);
                            replyHolder.timeText.setTextColor(commentActivity.themeManager.listNameColor);
                            replyHolder.contentText.setTextColor(commentActivity.themeManager.listContentColor);
                            String nestedId = AppHelper.getMapValue(nestedComment, "sina_user_id");
                            replyHolder.avatar.setTag(nestedId);
                            replyHolder.nameText.setTag(nestedId);
                            replyHolder.avatar.setOnClickListener(this);
                            replyHolder.nameText.setOnClickListener(this);
                            String nestedAvatar = AppHelper.getMapValue(nestedComment, "avatar");
                            // Reply avatars are loaded without the load listener that the main
                            // avatar uses.
                            commentActivity.imageLoader.displayImage(nestedAvatar, replyHolder.avatar, defaultOptions);
                            if ("1".equals(AppHelper.getMapValue(nestedComment, "is_vip"))) {
                                replyHolder.vipBadge.setVisibility(View.VISIBLE);
                            } else {
                                replyHolder.vipBadge.setVisibility(View.GONE);
                            }
                            // With simple true, reply headers show only the relative time, without
                            // a floor.
                            setTextIfPresent(replyHolder.timeText, formatHeader(nestedComment, true));
                            setTextIfPresent(replyHolder.nameText, AppHelper.getMapValue(nestedComment, "nickname"));
                            setTextIfPresent(replyHolder.contentText, getContentText(nestedComment));
                            holder.replyContainer.addView(nestedView);
                            replyHolder.dataTag = nestedComment;
                            nestedView.setTag(replyHolder);
                            nestedView.setOnClickListener(this);
                        }
                    } else {
                        holder.replyContainer.removeAllViews();
                        // Rows without replies hide the container, so no empty bar is shown.
                        holder.replyContainer.setVisibility(View.GONE);
                    }
                }
            }
            view.setBackgroundResource(commentActivity.themeManager.bgListSelectorStyle2Res);
            // The whole row is clickable, and its CommentHolder tag makes onClick open the menu
            // for the top-level comment.
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        Object obj = view.getTag();
        // whole rows carry a holder (CommentHolder is also a ReplyHolder); avatar and name carry the user id
        if (obj instanceof ReplyHolder) {
            // The dataTag map is changed in place: noreply is cleared for a top-level comment and
            // set to yes for a reply, and the same map then goes to showMenu.
            HashMap data = (HashMap) ((ReplyHolder) view.getTag()).dataTag;
            if (obj instanceof CommentHolder) {
                data.put("noreply", "");
            } else {
                data.put("noreply", "yes");
            }
            // The tapped view's screen bounds are passed on; for example, a 300 by 80 view at (20,
            // 400) gives Rect(20, 400, 320, 480).
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int width = view.getWidth();
            int height = view.getHeight();
            Rect rect = new Rect(location[0], location[1], location[0] + width, location[1] + height);
            commentActivity.showMenu(data, rect);
        } else if (obj instanceof String) {
            // A String tag here is the sina_user_id that getView stored on an avatar or a name
            // view.
            String id = (String) view.getTag();
            WeiboProfileUtil.openWeiboProfile(commentActivity, id);
        }
    }
}
