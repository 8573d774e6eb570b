/*
 * Lists shelf entries by name and opens the tapped one. getCount reports one row for an empty list
 * so getView can show the empty hint; otherwise each row shows the local file name or the comic
 * name. onItemClick checks storage and files before playing a local book, and opens the comic's
 * detail screen for other entries. The list is held by reference, and setItems swaps it without
 * redrawing.
 */
package com.torsavel.vcomic.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.BaseActivity;
import com.torsavel.vcomic.BookShelfActivity;
import com.torsavel.vcomic.ComicDetailActivity;
import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ShelfSummaryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private ArrayList items;
    private Context context;
    private BaseActivity activity;

    /**
     * items must not be null, since getCount reads its size. context must be a BaseActivity, and
     * onItemClick further casts it to BookShelfActivity.
     */
    public ShelfSummaryAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.activity = (BaseActivity) context;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (this.items.size() == 0) {
            return 1;
        }
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SummaryViewHolder holder;
        if (convertView == null) {
            holder = new SummaryViewHolder();
            convertView = this.activity.layoutInflater.inflate(R.layout.shelf_summary_item, null);
            holder.emptyHintView = (TextView) convertView.findViewById(R.id.shelf_summary_empty_view_summary_item);
            holder.nameView = (TextView) convertView.findViewById(R.id.shelf_summary_summary_item);
            convertView.setTag(holder);
        } else {
            holder = (SummaryViewHolder) convertView.getTag();
        }
        // The theme background is reapplied on every call because the row view may be recycled.
        holder.nameView.setBackgroundResource(this.activity.themeManager.summaryItemBackground);
        if (this.items.size() == 0) {
            holder.emptyHintView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.emptyHintView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
            HashMap<String, String> itemMap = (HashMap) this.items.get(position);
            String name = null;
            // Entries with an isLocal key show local_compress_name only when the value is "true";
            // any other value leaves the name null. Entries without the key use comic_name.
            if (itemMap != null) {
                if (itemMap.containsKey("isLocal")) {
                    String local = itemMap.get("isLocal");
                    if (local != null && "true".equals(local)) {
                        name = itemMap.get("local_compress_name");
                    }
                } else {
                    name = itemMap.get("comic_name");
                }
            }
            holder.nameView.setText(name);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean isLocal = true;
        // The analytics event is recorded before the empty check, so taps on the hint row count
        // too.
        MobclickAgent.onEvent(this.context, "Click_SummaryView");
        if (this.items.size() == 0) {
            return;
        }
        HashMap<String, String> itemMap = (HashMap) this.items.get(position);
        // An entry counts as local only when isLocal is present and equals "true".
        if (itemMap == null || !itemMap.containsKey("isLocal")) {
            isLocal = false;
        } else {
            String local = itemMap.get("isLocal");
            if (local == null || !"true".equals(local)) {
                isLocal = false;
            }
        }
        if (isLocal) {
            // The literal "mounted" equals Environment.MEDIA_MOUNTED. Without mounted storage the
            // local files can't be read, so a toast is shown instead.
            if (!Environment.getExternalStorageState().equals("mounted")) {
                Toast.makeText(this.context, "存储卡已拔出，无法找到本地文件", Toast.LENGTH_SHORT).show();
                return;
            }
            String rootPath = itemMap.get("local_root_path");
            File rootFile = new File(rootPath);
            // A missing, unreadable or empty root folder counts as lost; listFiles returns null
            // when the path isn't a readable directory.
            if (!rootFile.exists() || rootFile.listFiles() == null || rootFile.listFiles().length == 0) {
                Toast.makeText(this.context, "本地文件已丢失，无法播放", Toast.LENGTH_SHORT).show();
                return;
            }
            String compressName = itemMap.get("local_compress_name");
            // Plays the local book directly, with comic_play_way set to 4 and the root path and
            // file name in the extras.
            Intent comicIntent = new Intent(this.context, ComicPlayActivity.class);
            comicIntent.putExtra("comic_play_way", 4);
            Bundle localData = new Bundle();
            localData.putString("root_path", rootPath);
            localData.putString("compressName", compressName);
            localData.putBoolean("isLocal", true);
            comicIntent.putExtras(localData);
            this.context.startActivity(comicIntent);
            return;
        }
        // Other entries open the detail screen for a result with request code 1111, then the shelf
        // activity's search bar is reset.
        Intent intent = new Intent(this.context, ComicDetailActivity.class);
        String comicId = (String) ((HashMap) this.items.get(position)).get("comic_id");
        String comicName = (String) ((HashMap) this.items.get(position)).get("comic_name");
        intent.putExtra("comicId", comicId);
        intent.putExtra("comicName", comicName);
        this.activity.startActivityForResult(intent, 1111);
        ((BookShelfActivity) this.activity).resetSearchBar();
    }
}
