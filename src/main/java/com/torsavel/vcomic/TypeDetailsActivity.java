/*
 * Shows a paged list of comics for the category id passed as the cata_id extra, ten per request.
 * The list's extra tag holds the offset of the next page. onLoadState fetches page one at offset 0
 * for state 1001 and the next page at the stored offset for 1002. A CountedList result reaches
 * onLoadError, which appends its items, advances the offset by ten, and enables the footer while
 * the reported total exceeds the adapter's count. Error callbacks and empty results show a toast
 * and pass a display state to refreshList, and tapping a row opens ComicDetailActivity.
 */
package com.torsavel.vcomic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavel.vcomic.adapter.ComicListAdapter;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.model.CountedList;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ToastHelper;
import com.torsavel.vcomic.view.xlview.LoadHandler;
import com.torsavel.vcomic.view.xlview.XListView;

import java.util.HashMap;
import java.util.Vector;

public class TypeDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        LoadHandler {

    private ImageView backButton;
    private XListView listView;
    private ComicListAdapter adapter;

    private String categoryId;
    private String categoryTitle;

    /**
     * Acts only while the list is refreshing. A new adapter starts empty with the given state. An
     * existing adapter in state 1004 keeps it unless the new state is 1002 or 1003, so 1001
     * arriving after data has loaded leaves 1004 in place. postRefreshCheck is posted in every
     * case.
     */
    private void refreshList(int state) {
        if (listView.refreshing) {
            if (adapter == null) {
                adapter = new ComicListAdapter(this, new Vector(), (byte) 3);
                adapter.setDisplayType(state);
                listView.setAutoLoadAdapter(adapter, false);
            } else {
                if (adapter.getDisplayType() != 1004) {
                    adapter.setDisplayType(state);
                } else if (state == 1002 || state == 1003) {
                    adapter.setDisplayType(state);
                }

                adapter.notifyDataSetInvalidated();
            }
        }

        listView.postRefreshCheck();
    }

    private void readIntentExtras(Intent intent) {
        // The title is read only together with cata_id; without that extra both stay null and the
        // title view is set to null.
        if (intent != null && intent.hasExtra("cata_id")) {
            categoryId = intent.getStringExtra("cata_id");
            categoryTitle = intent.getStringExtra("title");
        }
    }

    private void initManagers() {

    }

    private void syncVersionCode() {
        titleText.setText(categoryTitle);
    }

    private void uploadOfflineHistory() {
        headerView = findViewById(R.id.type_header);
        backButton = (ImageView) findViewById(R.id.type_btn_back);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.type_tv_title);
        listView = (XListView) findViewById(R.id.lv_comics);
        // Offset of the next page; onLoadError advances it and resets it to 0 after a refresh.
        listView.setExtraTag(Integer.valueOf(0));
        listView.setOnItemClickListener(this);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    void handleMessage(Message msg) {

    }

    @Override
    public void onLoadResult(ApiClient apiClient, int flag) {
        if (!isFinishing()) {
            ToastHelper.getInstance(this).showResId(R.string.network_error, false);
            refreshList(1001);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onLoadResultWithData(ApiClient apiClient, Object result, int flag) {
        if (!isFinishing()) {
            ToastHelper.getInstance(this).showResId(R.string.load_failed, false);
            refreshList(1003);
        }
    }

    @Override
    public void onLoadState(int i) {
        // Any state other than 1001 or 1002 fetches nothing.
        if (i == 1001) {
            new ApiClient(this, listView).fetchContent(categoryId,
                    10, 0);
        } else if (i == 1002) {
            // The tag must hold an Integer, as set in uploadOfflineHistory and onLoadError, or
            // this unboxing cast fails.
            int offset = (Integer) listView.getExtraTag();
            new ApiClient(this, listView, 1002)
                    .fetchContent(categoryId, 10, offset);
        }
    }

    @Override
    public void onLoadError(ApiClient apiClient, Object result, int i) {
        if (!isFinishing()) {
            // A null result fails instanceof and takes the no-data branch below.
            if (result != null && result instanceof CountedList) {
                CountedList countedList = (CountedList) result;
                int count = countedList.count;
                Vector items = countedList.items;

                if (count != 0 && items.size() != 0) {
                    // When a refresh was in progress, the old adapter is dropped and the offset
                    // reset to 0, so the fresh first page replaces the list instead of being
                    // appended to it.
                    if (listView.postFinishRefreshIfRefreshing()) {
                        adapter = null;
                        listView.setExtraTag(Integer.valueOf(0));
                    }

                    listView.postFinishLoadIfLoading();

                    int offset = (Integer) listView.getExtraTag();
                    // Adds ten whatever the page returned: 0 becomes 10 after the first page, and
                    // 10 becomes 20 after the second.
                    listView.setExtraTag(Integer.valueOf(offset + 10));

                    if (adapter == null) {
                        adapter = new ComicListAdapter(this, items, (byte) 3);
                        adapter.setDisplayType(1004);
                        // Auto-load is turned on only when more items exist than this first page
                        // holds, for example a total of 25 with 10 items.
                        if (count > items.size()) {
                            listView.setAutoLoadAdapter(adapter, true);
                        } else {
                            listView.setAutoLoadAdapter(adapter, false);
                        }
                    } else {
                        adapter.setDisplayType(1004);
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();
                    }

                    // With a total of 25, the footer stays on after the first and second pages and
                    // turns off once the adapter holds 25 or more.
                    if (count > adapter.getCount()) {
                        listView.setFooterEnabled(true);
                    } else {
                        listView.setFooterEnabled(false);
                    }
                } else {
                    // A zero total or an empty page is treated like a failed load.
                    refreshList(1001);
                }
            } else {
                ToastHelper.getInstance(this).showText("暂无数据", false);
                refreshList(1001);
            }
        }
    }

    @Override
    protected void applyTheme() {
        if (appliedTheme != themeManager.getMode()) {
            appliedTheme = themeManager.getMode();
            super.applyTheme();
            backButton.setImageResource(themeManager.backIcon);
            listView.refreshTheme();
            AppConfig.setScrollbarThumb(this, listView, themeManager.scrollbarThumb);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.type_btn_back:
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so categoryId and categoryTitle are set before the title is shown
        // and the first load starts. The views must be looked up before syncVersionCode uses
        // titleText.
        readIntentExtras(getIntent());
        initManagers();

        rootView = layoutInflater.inflate(R.layout.comic_all_type_screen, null);
        setContentView(rootView);

        uploadOfflineHistory();
        syncVersionCode();
        listView.startLoadWithFlag(this, false);
    }

    /* 每个漫画item的点击事件 */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        int toPosition = (int) id;
        Vector items = adapter.getItems();
        // The pull header and the load-more footer have id -1.
        if (items != null && items.size() > 0 && toPosition >= 0) {
            // Each item is a HashMap keyed by comic_id and comic_name, and the row id serves
            // directly as the index into the adapter's items. Open comic detail screens are closed
            // through the application before the new one starts.
            HashMap item = (HashMap) items.elementAt(toPosition);
            String comicId = (String) item.get("comic_id");
            String comicName = (String) item.get("comic_name");
            ((XYZApplication) getApplication()).finishComicDetailActivities();
            Intent intent = new Intent(this, ComicDetailActivity.class);
            intent.putExtra("comicId", comicId);
            intent.putExtra("comicName", comicName);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        applyTheme();
    }
}
