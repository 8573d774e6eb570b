/*
 * Shows download tasks in two tabbed expandable lists, each backed by a DownloadListAdapter over
 * the shared DownloadManager, and the header edit button switches both lists between normal and
 * delete mode. The activity registers itself as the manager's listener and context on create and
 * on every resume, and on destroy it detaches only if it is still registered. Manager callbacks
 * post numbered messages to the inherited handler, and handleMessage refreshes the adapters, shows
 * toasts, or shows and dismisses a shared non-cancelable progress dialog. The edit button's tag
 * holds a Boolean delete-mode flag that must be set before any method reads it, because the flag
 * is unboxed directly.
 */
package com.torsavel.vcomic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavel.vcomic.adapter.DownloadListAdapter;
import com.torsavel.vcomic.adapter.ItemMode;
import com.torsavel.vcomic.config.AppConfig;
import com.torsavel.vcomic.download.ChapterDownloadTask;
import com.torsavel.vcomic.download.ChapterTaskListener;
import com.torsavel.vcomic.download.DownloadListener;
import com.torsavel.vcomic.download.DownloadManager;
import com.torsavel.vcomic.model.ComicItem;
import com.torsavel.vcomic.model.ComicSummary;
import com.torsavel.vcomic.util.DialogHelper;
import com.torsavel.vcomic.view.DLExpandableListView;

public class DLManagerActivity extends BaseActivity implements View.OnClickListener, ChapterTaskListener, DownloadListener{

    /**
     * Tab ids. Each adapter is constructed with one of them, and currentTabId holds the tab on
     * screen and is saved across recreation. Only TABLE_ONE shows tipView outside delete mode.
     */
    private final int TABLE_ONE = 1001;  //table one
    private final int TABLE_TWO = 1002;  //table two
    /**
     * Minimum gap between throttled refreshes for message 16. With the last refresh at 1000 ms, a
     * message at 1300 ms is dropped (300 < 500) and one at 1500 ms refreshes. Dropped messages are
     * not replayed later.
     */
    private final long REFRESH_DELAY_MS = 500L;

    private ImageButton backButton;
    private ImageButton editButton;

    private View startAllView;
    private View deleteView;
    private TextView startText;
    private TextView deleteText;

    private View tabOneView;
    private View tabTwoView;

    private View footerOne;
    private View footerView;
    private View footerTwo;
    private View rootLayout;

    private TextView tabOneText;
    private TextView tabTwoText;
    private Button loginButtonOne;
    private Button loginButtonTwo;

    private View listContainerOne;
    private View groupContentTwo;

    private View emptyViewOne;
    private View emptyViewTwo;
    private View tipView;
    private DLExpandableListView listOne;
    private DLExpandableListView listTwo;

    private Context activityContext;
    /**
     * Re-fetched and re-bound in onResume, so this reference is replaced on every resume.
     */
    DownloadManager downloadManager;

    private DownloadListAdapter adapterOne;
    private DownloadListAdapter adapterTwo;

    private AlertDialog progressDialog;
    /**
     * Starts on TABLE_TWO, but initManagers switches to TABLE_ONE during onCreate.
     * onRestoreInstanceState may then overwrite it with the saved value.
     */
    private int currentTabId = TABLE_TWO;
    /**
     * Zero until the first throttled refresh, so the first message 16 always passes the time
     * check.
     */
    private long lastRefreshTime;

    /**
     * Both branches leave delete mode first (tag false, both adapters set to NORMAL), so switching
     * tabs always returns to normal mode. Any value other than TABLE_TWO selects TABLE_ONE. The
     * final updateEmptyState may then disable the edit button and hide tipView if the newly shown
     * list has no groups.
     */
    private void switchTab(int tabId){
        if(tabId == TABLE_TWO){
            currentTabId = TABLE_TWO;
            editButton.setTag(false);
            setNormalMode();
            tipView.setVisibility(View.GONE);
            groupContentTwo.setVisibility(View.VISIBLE);
            listContainerOne.setVisibility(View.GONE);
            tabTwoView.setBackgroundResource(themeManager.appTopTabFocusSelectorRes);
            tabOneView.setBackgroundResource(themeManager.appTopTabUnfocusSelectorRes);
            tabOneText.setCompoundDrawablesWithIntrinsicBounds(themeManager.icDlManagerTabIngUnfocusDrawable,null,null,null);
            tabTwoText.setCompoundDrawablesWithIntrinsicBounds(themeManager.icDlManagerTabEdFocusDrawable,null,null,null);
            tabOneText.setTextColor(themeManager.textBtnTextColor5);
            tabTwoText.setTextColor(themeManager.textBtnTextColor4);
            updateEmptyState();
        }else{
            currentTabId = TABLE_ONE;
            editButton.setTag(false);
            setNormalMode();
            tipView.setVisibility(View.VISIBLE);
            listContainerOne.setVisibility(View.VISIBLE);
            groupContentTwo.setVisibility(View.GONE);
            tabOneView.setBackgroundResource(themeManager.appTopTabFocusSelectorRes);
            tabTwoView.setBackgroundResource(themeManager.appTopTabUnfocusSelectorRes);
            tabOneText.setCompoundDrawablesWithIntrinsicBounds(themeManager.icDlManagerTabIngFocusDrawable,null,null,null);
            tabTwoText.setCompoundDrawablesWithIntrinsicBounds(themeManager.icDlManagerTabEdUnfocusDrawable,null,null,null);
            tabOneText.setTextColor(themeManager.textBtnTextColor4);
            tabTwoText.setTextColor(themeManager.textBtnTextColor5);
            updateEmptyState();
        }
    }

    /**
     * The null check lets mode changes run before initAdapters has created the adapters.
     */
    private void applyAdapterMode(DownloadListAdapter adapter, ItemMode mode){
        if(adapter!=null)
        adapter.setListMode(mode);
    }

    /**
     * The reason text is passed through to the adapter. The empty state is rechecked after each
     * refresh because the group count may have changed.
     */
    private void refreshAdapter(DownloadListAdapter adapter, String reason){
        if(adapter != null){
            adapter.refresh(reason);
        }
        updateEmptyState();
    }

    /**
     * Each list gets its own child-click listener bound to its own adapter, so a click is resolved
     * against that list's data.
     */
    private void bindChildClickListener(DLExpandableListView listView, DownloadListAdapter adapter){
        listView.setOnChildClickListener(new DownloadChildClickListener(this, adapter));

    }

    /**
     * tipView and footerView are both bound to R.id.footer_view and refer to the same view.
     */
    private void bindViews(){
        // headerView and titleText are inherited fields and are not declared in this class.
        headerView = findViewById(R.id.header_root);
        titleText = (TextView) findViewById(R.id.header_title);
        backButton = (ImageButton) findViewById(R.id.header_back_btn);
        editButton = (ImageButton) findViewById(R.id.btn_edit_header);

        startAllView = findViewById(R.id.btn_start_all);
        deleteView = findViewById(R.id.btn_delete);
        startText = (TextView) findViewById(R.id.text_start_all);
        deleteText = (TextView) findViewById(R.id.text_delete);

        tabOneView = findViewById(R.id.tab_one);
        tabTwoView = findViewById(R.id.tab_two);
        footerOne = findViewById(R.id.footer_one);
        footerView = findViewById(R.id.footer_view);
        footerTwo = findViewById(R.id.footer_two);
        rootLayout = findViewById(R.id.layout_root);
        tabOneText = (TextView) findViewById(R.id.tab_one_text);
        tabTwoText = (TextView) findViewById(R.id.tab_two_text);
        listContainerOne = findViewById(R.id.tab_one_container);
        groupContentTwo = findViewById(R.id.tab_two_container);

        emptyViewOne = findViewById(R.id.empty_view_one);
        emptyViewTwo = findViewById(R.id.empty_view_two);
        // Both empty views contain a restore_button and an empty_avatar with the same ids, so each
        // is looked up inside its own empty view; an activity-wide lookup would return only one of
        // them. Both buttons are then handled by the single restore_button case in onClick.
        loginButtonOne = (Button) emptyViewOne.findViewById(R.id.restore_button);
        loginButtonTwo = (Button) emptyViewTwo.findViewById(R.id.restore_button);
        ImageView ivOne = (ImageView) emptyViewOne.findViewById(R.id.empty_avatar);
        ImageView ivTwo = (ImageView) emptyViewTwo.findViewById(R.id.empty_avatar);
        ivOne.setImageResource(themeManager.icDlmanagerEmptyRes);
        ivTwo.setImageResource(themeManager.icDlmanagerEmptyRes);
        loginButtonOne.setBackgroundResource(themeManager.bgBtnStyle2n8pSelectorRes);
        loginButtonTwo.setBackgroundResource(themeManager.bgBtnStyle2n8pSelectorRes);
        loginButtonOne.setTextColor(themeManager.restoreButtonTextColor);
        loginButtonTwo.setTextColor(themeManager.restoreButtonTextColor);
        listOne = (DLExpandableListView) findViewById(R.id.table_one);
        listTwo = (DLExpandableListView) findViewById(R.id.table_two);
        tipView = findViewById(R.id.footer_view);

    }


    private void initAdapters(){
        activityContext = this;
        // Registers this activity as listener and context of the shared manager. onDestroy undoes
        // this only while the listener is still this activity.
        downloadManager = DownloadManager.getInstance(this, this);
        downloadManager.setListener(this);
        downloadManager.setContext(this);
        adapterOne = new DownloadListAdapter(this, downloadManager, listOne, TABLE_ONE);
        listOne.setAdapter(adapterOne);
        // Each adapter also handles group clicks and collapses of its own list.
        listOne.setOnGroupClickListener(adapterOne);
        listOne.setOnGroupCollapseListener(adapterOne);
        adapterTwo = new DownloadListAdapter(this, downloadManager, listTwo, TABLE_TWO);
        listTwo.setAdapter(adapterTwo);
        listTwo.setOnGroupClickListener(adapterTwo);
        listTwo.setOnGroupCollapseListener(adapterTwo);
        // Each list shows its empty view, with its restore button, whenever its adapter has no
        // groups.
        listOne.setEmptyView(emptyViewOne);
        listTwo.setEmptyView(emptyViewTwo);
        // The tag must hold a Boolean before updateEmptyState or onClick read it. Both cast and
        // unbox it directly, so a null tag would throw NullPointerException.
        editButton.setTag(false);
        updateEmptyState();

    }

    private void bindListeners(){
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        startAllView.setOnClickListener(this);
        tabOneView.setOnClickListener(this);
        tabTwoView.setOnClickListener(this);
        loginButtonOne.setOnClickListener(this);
        loginButtonTwo.setOnClickListener(this);
        bindChildClickListener(listOne, adapterOne);
        bindChildClickListener(listTwo, adapterTwo);
    }

    /**
     * Applies to both adapters regardless of tab, keeping them in the same mode; setDeleteMode
     * mirrors this with DELETE.
     */
    private void setNormalMode(){
        editButton.setBackgroundResource(themeManager.btnStyle1Res);
        applyAdapterMode(adapterOne, ItemMode.NORMAL);
        applyAdapterMode(adapterTwo, ItemMode.NORMAL);
        editButton.setImageResource(themeManager.icStateRubishCloseRes);
    }

    private void setDeleteMode(){
        editButton.setBackgroundResource(themeManager.bgBtnStyle3n9pSelectorRes);
        applyAdapterMode(adapterOne, ItemMode.DELETE);
        applyAdapterMode(adapterTwo, ItemMode.DELETE);
        editButton.setImageResource(themeManager.icStateRubishOpenRes);
    }

    /**
     * Uses the adapter of the visible tab. With zero groups it forces normal mode, disables the
     * edit button and hides tipView. Otherwise it enables the button and shows tipView only on
     * TABLE_ONE outside delete mode; on TABLE_TWO, tipView is left as switchTab set it.
     */
    private void updateEmptyState(){
        DownloadListAdapter adapter = null;
        if(currentTabId == TABLE_ONE){
            adapter = adapterOne;
        }else if(currentTabId == TABLE_TWO){
            adapter = adapterTwo;
        }
        int groupCount = adapter != null ? adapter.getGroupCount() : 0;
        if(groupCount == 0){
            editButton.setTag(false);
            setNormalMode();
            editButton.setEnabled(false);
            tipView.setVisibility(View.GONE);
        }else{
            editButton.setEnabled(true);
            if((Boolean) editButton.getTag()){
                tipView.setVisibility(View.GONE);
            }else if(currentTabId == TABLE_ONE){
                tipView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    void handleMessage(Message message){
        // Message codes as handled here: 15 refreshes both lists at once, 16 refreshes at most
        // once per REFRESH_DELAY_MS, 28 shows the progress dialog, 29 dismisses it, 27 dismisses
        // it and refreshes, and 14 toasts a String carried in obj.
        switch(message.what){
            case 15:
                refreshAdapter(adapterOne, "立即刷新");
                refreshAdapter(adapterTwo, "立即刷新");
                updateEmptyState();
                break;
            case 16:
                long now = System.currentTimeMillis();
                // The time is read again after both refreshes, so the 500 ms gap counts from the
                // end of the last refresh rather than its start.
                if(now - lastRefreshTime >= REFRESH_DELAY_MS){
                    refreshAdapter(adapterOne, "延迟刷新");
                    refreshAdapter(adapterTwo, "延迟刷新");
                    lastRefreshTime = System.currentTimeMillis();
                }
                break;
            case 29:
                uploadOfflineHistory();
                break;
            case 27:
                uploadOfflineHistory();
                refreshAdapter(adapterOne, "删除刷新");
                refreshAdapter(adapterTwo, "删除刷新");
                break;
            case 28:
                syncVersionCode();
                break;
            case 14:
                // Null or non-String payloads are ignored rather than toasted.
                if(message.obj!=null && message.obj instanceof String){
                    Toast.makeText(this, (String) message.obj, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onBookStatusChanged(String message, boolean progress) {
        // Only final status text is shown: a null message or a call with progress true posts
        // nothing.
        if(message != null && !progress) {
            Message msg = new Message();
            msg.what = 14;
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onChapterChanged(ChapterDownloadTask task){
        // Chapter changes trigger the unthrottled refresh, message 15, as do cancellations and
        // onResume.
        handler.sendEmptyMessage(15);
    }

    @Override
    public void onTaskFinished(ChapterDownloadTask task) {
        // A finished task is opened straight in the player with play way 1.
        startComicPlay(1, task);
    }

    @Override
    public void onTaskCancelled() {
        handler.sendEmptyMessage(15);
    }

    /**
     * Does nothing for a null task. Otherwise it builds a ComicSummary from the task's comic and
     * chapter fields, with two fixed "0" arguments and no items. It passes that summary and
     * playWay to ComicPlayActivity under the comic_play_info and comic_play_way extras.
     */
    public void startComicPlay(int playWay, ChapterDownloadTask task){
        if(task != null){
            ComicSummary info = new ComicSummary(task.comicId2, task.comicName2,
                    task.chapterId, task.chapterName,
                    task.comicCover, task.authorId, "0", "0", task.configLink);
            info.setItems(null);
            Intent intent = new Intent();
            intent.setClass( this, ComicPlayActivity.class );
            intent.putExtra( "comic_play_info", info );
            intent.putExtra( "comic_play_way",  playWay);
            startActivity(intent);
        }
    }

    public void initManagers(){
        // Goes through onClick rather than calling switchTab directly; for tab clicks, the group
        // count computed there is unused.
        onClick(tabOneView);
    }

    @Override
    public void onClick(View view) {
        // The group count of the visible tab gates the delete and start-all buttons: with an empty
        // list, those clicks return without effect.
        DownloadListAdapter currentAdapter = null;
        if(currentTabId == TABLE_ONE){
            currentAdapter = adapterOne;
        }else if(currentTabId == TABLE_TWO){
            currentAdapter = adapterTwo;
        }
        int groupCount = currentAdapter != null ? currentAdapter.getGroupCount() : 0;
        switch ( view.getId() ) {
            case R.id.btn_delete:{
                if(groupCount == 0)
                    return;
                // Shows the blocking progress dialog before the background DownloadRefreshTask
                // starts. The dialog is dismissed only by uploadOfflineHistory, which messages 27
                // and 29 call.
                syncVersionCode();
                new Thread(new DownloadRefreshTask(this)).start();
                break;
            }
            case R.id.tab_one: {
                switchTab(TABLE_ONE);
                break;
            }
            case R.id.tab_two: {
                switchTab(TABLE_TWO);
                break;
            }
            case R.id.btn_edit_header:{
                // Toggles the Boolean tag. True enters delete mode and hides tipView; false
                // returns to normal mode and shows tipView again only on TABLE_ONE.
                boolean isMenuMode = !((Boolean) editButton.getTag()).booleanValue();
                editButton.setTag(isMenuMode);
              if(isMenuMode){
                  tipView.setVisibility(View.GONE);
                  setDeleteMode();
              }else{
                  if(currentTabId == TABLE_ONE){
                      tipView.setVisibility(View.VISIBLE);
                  }
                  setNormalMode();
              }
                break;
            }
            case R.id.header_back_btn:
                finish();
                break;

            // Both empty-view buttons land here. If a main activity exists, other activities are
            // finished and it is switched to tab 2 without extras. Otherwise MainActivityGroup is
            // started with CLEAR_TOP and a ComicItem whose viewType is 2.
            case R.id.restore_button: {
                XYZApplication app = ( XYZApplication )getApplication();
                if( app.hasMainActivity() ) {
                    app.finishUnrelatedActivities();
                    Activity act = app.getMainActivity();
                    if( act != null ) {
                        ((MainActivityGroup)act).setTabWithoutExtra(2);
                    }
                } else {
                    Intent i = new Intent();
                    i.setClass( this, MainActivityGroup.class );
                    ComicItem item = new ComicItem();
                    item.viewType = 2;
                    i.putExtra("intent_extra", item );
                    i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

                    startActivity( i );
                }
                break;
            }
            case R.id.btn_start_all: {
                if(groupCount == 0)
                    return;
                // Registers a DownloadReloadListener as a finished callback on the manager;
                // nothing else happens on this click.
                downloadManager.addFinishedCallback( new DownloadReloadListener( this ) );
                break;
            }
        }

    }


    /**
     * Creates the dialog once and reuses it. It cannot be cancelled by back or by an outside
     * touch, so it stays up until uploadOfflineHistory dismisses it.
     */
    public void syncVersionCode() {

        if(progressDialog==null){
            progressDialog = DialogHelper.showSizedAlert(layoutInflater, this, "正在处理中，请稍候...",100);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound, then adapters that need those views, then listeners
        // that need the adapters; the screen then opens on the downloading tab.
        super.onCreate( savedInstanceState );
        rootView = layoutInflater.inflate( R.layout.dlmanager_activity, null );
        setContentView(rootView);
        bindViews();
        initAdapters();
        bindListeners();
        initManagers();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the tab saved by onSaveInstanceState. applyTheme redraws it through switchTab
        // only when the theme mode differs from appliedTheme.
        if(savedInstanceState != null && savedInstanceState.containsKey("currentTabId")) {
            currentTabId = savedInstanceState.getInt("currentTabId");
            applyTheme();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTheme();
        // Re-fetches the shared manager and re-registers this activity on every resume, then
        // requests an immediate refresh of both lists.
        downloadManager = DownloadManager.getInstance(this, this);
        downloadManager.setListener(this);
        downloadManager.setContext(this);
        handler.sendEmptyMessage(15);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentTabId", currentTabId);
    }

    @Override
    protected void onDestroy() {
        // Detaches only when this activity is still the registered listener, so another instance
        // that registered itself later keeps its binding. The manager is then left with the
        // application context instead of this activity.
        if(downloadManager != null && downloadManager.listener == this){
            downloadManager.setListener(null);
            downloadManager.setContext(getApplicationContext());
        }
        super.onDestroy();
    }

    @Override
    protected void applyTheme(){
        // Runs only when the theme mode has changed since the last application. The
        // switchTab(currentTabId) call below restyles the tabs with the new theme and also resets
        // both lists to normal mode.
        if(appliedTheme!=themeManager.getMode()){
            appliedTheme = themeManager.getMode();

            super.applyTheme();

            footerView.setBackgroundResource(themeManager.appBottomBgRes);
            footerTwo.setBackgroundResource(themeManager.icVerticalDividingLineRes);
            startAllView.setBackgroundResource(themeManager.btnStyle1Res);
            deleteView.setBackgroundResource(themeManager.btnStyle1Res);

            startText.setCompoundDrawablesWithIntrinsicBounds(themeManager.dlmgAllstartDrawable,null,null,null);
            deleteText.setCompoundDrawablesWithIntrinsicBounds(themeManager.dlmgAllpauseDrawable,null,null,null);
            backButton.setImageResource(themeManager.appTitleBackRes);
            editButton.setImageResource(themeManager.icStateRubishCloseRes);
            footerOne.setBackgroundResource(themeManager.icVerticalDividingLineRes);
            rootLayout.setBackgroundResource(themeManager.icDlManagerTabBgRes);
            AppConfig.setScrollbarThumb(this, listOne, themeManager.scrollbarHandleVerticalRes);
            AppConfig.setScrollbarThumb(this, listTwo, themeManager.scrollbarHandleVerticalRes);
             listOne.setDivider(themeManager.icHorizontalDividingLine2Drawable);
             listTwo.setDivider(themeManager.icHorizontalDividingLine2Drawable);
            switchTab(currentTabId);
            listTwo.setGroupIndicator(themeManager.bgExpanderGroupSelectorDrawable);
            listOne.setGroupIndicator(themeManager.bgExpanderGroupSelectorDrawable);
        }
    }


    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void uploadOfflineHistory() {
        if(progressDialog!=null&&progressDialog.isShowing())
            progressDialog.dismiss();
    }


}
