/*
 * List adapter that shows each comic as a cover image and a name, read from one HashMap per
 * position under the keys name, comicId and cover. Each row view keeps its map as its tag, so the
 * click handler reads the comic from the clicked view. A click logs two analytics events and
 * reports reading progress. It then closes open detail screens, opens the detail screen for that
 * comic and ends playback.
 */
package com.torsavel.vcomic.model;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.ComicDetailActivity;
import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.XYZApplication;
import com.torsavel.vcomic.adapter.ComicImageAdapter;
import com.torsavel.vcomic.image.DisplayOptions;
import com.torsavel.vcomic.image.DisplayTarget;
import com.torsavel.vcomic.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ComicSummaryAdapter extends ComicImageAdapter implements View.OnClickListener {
	public ArrayList items;
	public ComicPlayActivity activity;
	public ComicSummaryAdapter(ComicPlayActivity activity, ArrayList list) {
		this.activity = activity;
		items = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return items==null?0:items.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = null;
		// Inflates a row only when no recycled view is given; recycled rows are fully rebound
		// below.
		if(convertView == null) {
			item = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.comic_summary_item, null);
		} else {
			item = convertView;
		}
		ImageView cover = (ImageView)item.findViewById(R.id.comic_summary_cover);
		TextView name = (TextView)item.findViewById(R.id.comic_summary_name); 
		HashMap map = (HashMap)items.get(position);
		String itemName = (String)map.get("name");
		String cid = (String)map.get("comicId");
		String url = (String)map.get("cover");
		// Loads the cover as the ImageView's background, showing the loading drawable until it
		// arrives.
		ImageLoader.getInstance().display(activity, cover,
				url, cid, position, R.drawable.comic_loading_ico_b, this,
				new DisplayOptions(DisplayTarget.BACKGROUND));
		name.setTextColor(activity.themeManager.textColor);
		name.setText(itemName);
		// The tag is reset on every bind because a recycled row still carries the previous
		// position's map.
		item.setTag(map);
		item.setOnClickListener(this);
		return item;
	}
	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(activity, "End_ComicItem");
		MobclickAgent.onEvent(activity, "Click_SummaryView");
		if(activity instanceof ComicPlayActivity){
			// Progress is reported before the activity is finished at the end of this method.
			activity.reportReadProgress();
		}
		HashMap map = (HashMap)v.getTag();
		String cid = (String)map.get("comicId");
		String name = (String)map.get("name");
		((XYZApplication)activity.getApplication()).finishComicDetailActivities();
		// The intent carries od set to "1", plus comicId and comicName from the clicked row's map.
		Intent intent = new Intent(activity, ComicDetailActivity.class);
		intent.putExtra("od", "1");
		intent.putExtra("comicId", cid);
		intent.putExtra("comicName", name);
		activity.startActivity(intent);
		// Playback ends only after the detail screen has been started.
		activity.finishPlay();
	}
}
