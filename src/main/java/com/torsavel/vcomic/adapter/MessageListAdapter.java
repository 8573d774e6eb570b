/*
 * Lists messages, each a ReaderState whose bookmarks map supplies the avatar URL, name and id and
 * whose pages map supplies the text. getView either returns a placeholder row chosen by
 * displayType or binds a recycled item row through MessageViewHolder. The avatar and name carry
 * their row position as a tag, and onClick uses it to open the Weibo profile for that message's
 * id. addMessages appends more entries and refreshes the list.
 */
package com.torsavel.vcomic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.model.ReaderState;
import com.torsavel.vcomic.util.AppHelper;
import com.torsavel.vcomic.util.LayoutMetrics;
import com.torsavel.vcomic.util.ThemeResources;
import com.torsavel.vcomic.util.WeiboProfileUtil;

import java.util.Vector;

public class MessageListAdapter extends ComicImageAdapter implements View.OnClickListener {
	private Vector messages;
	private Context context;
	private ImageLoadingListener imageListener;

	public MessageListAdapter(Context context, Vector messages) {
		this.context = context;
		activity = (BaseActivity) context;
		this.messages = messages;
		// One FadeInImageListener serves every row of this adapter.
		imageListener = new FadeInImageListener();

		LayoutMetrics metrics = LayoutMetrics.getInstance(context);
		// scrollState holds the content width and later sets the height of the 1002 and 1003
		// placeholder rows.
		scrollState = metrics.getContentWidth();
	}

	/**
	 * Sets the text only when both the view and the string are non-null; an empty string is still
	 * set. Returns whether anything was set.
	 */
	private boolean setTextIfNotEmpty(TextView textView, String str) {
		boolean result = false;
		if (textView != null && str != null) {
			textView.setText(str);
			result = true;
		}
		return result;
	}

	public void addMessages(Vector messages) {
		// A null argument is ignored; otherwise the entries go after the existing ones and the
		// list is refreshed.
		if (messages != null) {
			if (this.messages == null) {
				this.messages = new Vector();
			}
			this.messages.addAll(messages);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Each of the three placeholder display types shows exactly one row, whatever the data
		// holds.
		if (displayType == 1002 || displayType == 1001 || displayType == 1003) {
			return 1;
		}
		return messages != null ? messages.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Placeholder rows are inflated fresh each time and ignore convertView: 1001 gives a
		// zero-height header, while 1002 and 1003 give a full-width block of height scrollState
		// that differs only in its image.
		if (displayType == 1001) {
			convertView = ((BaseActivity) context).layoutInflater.inflate(R.layout.view_empty_header, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 0));
			return convertView;
		} else if (displayType == 1002 || displayType == 1003) {
			convertView = ((BaseActivity) context).layoutInflater.inflate(R.layout.view_recent_read_without_items,
					null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, scrollState));

			ImageView imgv = (ImageView) convertView.findViewById(R.id.for_divider);
			imgv.setImageResource(displayType == 1002 ? ((BaseActivity) context).themeManager.messageFooterImageRes
					: ((BaseActivity) context).themeManager.comicDownloadErrorRes);
			return convertView;
		}

		MessageViewHolder holder;

		// New rows wire avatar and name clicks to this adapter once; recycled rows reuse the
		// holder stored in the view tag.
		if (convertView == null) {
			holder = new MessageViewHolder();
			convertView = ((BaseActivity) context).layoutInflater.inflate(R.layout.item_message, parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.item_message_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.item_message_name);
			holder.subtitle = (TextView) convertView.findViewById(R.id.item_message_subtitle);
			holder.content = (TextView) convertView.findViewById(R.id.item_message_content);
			holder.divider = convertView.findViewById(R.id.menu_item_divider);
			holder.avatar.setOnClickListener(this);
			holder.name.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		// Theme colours and drawables are applied on every bind, so recycled rows follow the
		// current theme.
		ThemeResources resources = ((BaseActivity) context).themeManager;
		holder.name.setTextColor(resources.listNameColor);
		holder.content.setTextColor(resources.listContentColor);
		holder.divider.setBackgroundDrawable(resources.icHorizontalDividingLine2Drawable);

		// The position tags are refreshed on each bind because onClick reads them to find the
		// message.
		holder.avatar.setTag(Integer.valueOf(position));
		holder.name.setTag(Integer.valueOf(position));

		if (holder != null) {
			// The fields are blanked and the avatar reset with an empty URI first, so a recycled
			// row keeps nothing from its previous message when this position has no data.
			holder.content.setText("");
			holder.subtitle.setText("");
			holder.name.setText("");
			((BaseActivity) context).imageLoader.displayImage("", holder.avatar, defaultOptions, imageListener);

			if (messages != null && position < messages.size()) {
				ReaderState comment = (ReaderState) messages.get(position);
				String imgurl = AppHelper.getMapValue(comment.bookmarks, "profile_image_url");
				((BaseActivity) context).imageLoader.displayImage(imgurl, holder.avatar, defaultOptions, imageListener);

				String name = AppHelper.getMapValue(comment.bookmarks, "name");
				setTextIfNotEmpty(holder.name, name);

				String content = AppHelper.getMapValue(comment.pages, "text");
				setTextIfNotEmpty(holder.content, content);
			}
		} else {
			if (convertView != null) {
				convertView.setVisibility(View.GONE);
			}
		}

		convertView.setBackgroundResource(resources.bgListSelectorStyle2Res);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only Integer and Long ids are converted; any other type leaves id null, which is still
		// passed to openWeiboProfile.
		int pos = (Integer) v.getTag();
		if (messages != null && pos < messages.size()) {
			ReaderState comment = (ReaderState) messages.get(pos);
			if (comment.bookmarks.containsKey("id")) {
				Object t = comment.bookmarks.get("id");
				String id = null;
				if (t instanceof Integer) {
					Integer uid = (Integer) comment.bookmarks.get("id");
					id = String.valueOf(uid);
				} else if (t instanceof Long) {
					Long uid = (Long) comment.bookmarks.get("id");
					id = String.valueOf(uid);
				}
				WeiboProfileUtil.openWeiboProfile(context, id);
			}
		}
	}
}
