package com.torsavel.vcomic;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.torsavel.vcomic.adapter.ShelfSummaryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Searches the shelf while the user types. A book matches when the text is part of its name or
 * author, or of their pinyin keys (the full spelling in lower case, and the same full spelling in
 * upper case, as ComicDetailActivity.upperAlphaOnly builds it); a local book
 * matches on its file name. The matches fill pendingList, which the result list shows. An empty
 * box hides the list.
 */
class ShelfSearchWatcher implements TextWatcher {
	final BookShelfActivity activity;

	ShelfSearchWatcher(BookShelfActivity activity) {
		this.activity = activity;
	}

	private boolean contains(Object value, String keyword) {
		return value != null && ((String) value).contains(keyword);
	}

	@Override
	public void afterTextChanged(Editable s) {
		String keyword = s.toString().trim();
		activity.pendingList.clear();
		if (keyword.length() == 0) {
			activity.hintText.setVisibility(View.GONE);
			activity.listView.setVisibility(View.GONE);
			return;
		}
		String lower = keyword.toLowerCase();
		String upper = keyword.toUpperCase();
		ArrayList items = activity.adapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			HashMap item = (HashMap) items.get(i);
			if (item == null) {
				continue;
			}
			if ("true".equals(item.get("isLocal"))) {
				String name = (String) item.get("local_compress_name");
				if (name != null && name.toLowerCase().contains(lower)) {
					activity.pendingList.add(item);
				}
			} else if (contains(item.get("name"), keyword) || contains(item.get("spell"), lower)
					|| contains(item.get("upperSpell"), upper)
					|| contains(item.get("authorName"), keyword)
					|| contains(item.get("authorSpell"), lower)
					|| contains(item.get("authorUpperSpell"), upper)) {
				HashMap result = new HashMap();
				result.put("comic_id", item.get("comic_id"));
				result.put("comic_name", item.get("name"));
				activity.pendingList.add(result);
			}
		}
		if (activity.shelfListAdapter == null) {
			activity.shelfListAdapter = new ShelfSummaryAdapter(activity, activity.pendingList);
			activity.listView.setAdapter(activity.shelfListAdapter);
			activity.listView.setOnItemClickListener(activity.shelfListAdapter);
		} else {
			activity.shelfListAdapter.notifyDataSetChanged();
		}
		activity.hintText.setText("书架中找到" + activity.pendingList.size() + "本漫画");
		activity.hintText.setVisibility(View.VISIBLE);
		activity.listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
