/*
 * An end-of-chapter panel inside the player activity, with a comment box, two linked checkboxes,
 * share and bookshelf buttons, and a one-row grid of recommended comics. buildView rebuilds
 * everything from the layout resource: setDisplayMode always calls it, and updateDisplayMode calls
 * it only when the mode changes. The draft text and checkbox states live in fields so that they
 * survive each rebuild. Every ApiListener callback clears loading, and onFailure passes typed
 * results to RecommandHandler as messages. The constructor casts its context to ComicPlayActivity,
 * so it must be created with that activity.
 */
package com.torsavel.play.comic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.interact.CommentDialog;
import com.torsavel.vcomic.interact.SharePopup;
import com.torsavel.vcomic.model.ComicInfo;
import com.torsavel.vcomic.model.ComicSummaryAdapter;
import com.torsavel.vcomic.model.GiftResponse;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;
import com.torsavel.vcomic.util.KeyboardUtil;
import com.torsavel.vcomic.util.LoginHelper;
import com.torsavel.vcomic.util.ThemeResources;
import com.torsavel.vcomic.util.ToastHelper;

public class RecommandLayout extends RelativeLayout implements View.OnClickListener, ApiListener {

	/**
	 * Only compared in updateDisplayMode to skip rebuilds when the mode is unchanged.
	 */
	private boolean embedded;
	
	/**
	 * When non-null, buildView fills the grid and loadRecommendations returns at once.
	 */
	ComicInfo comicDetail;
	
	/**
	 * Blocks a second request while one is pending. Each ApiListener callback resets it.
	 */
	private boolean loading;
	
	private ViewGroup contentView;
	
	private Button sendButton;
	EditText commentInput;
	
	private CheckBox firstCheckBox;
	private CheckBox secondCheckBox;
	/**
	 * Both start checked. They are copied from the checkboxes on every click and reapplied by
	 * buildView.
	 */
	private boolean firstChecked = true;
	private boolean secondChecked = true;
	
	private TextView shareButton;
	private TextView bookshelfButton;
	
	private ThemeResources theme;
	private GridView gridView;
	

	private Handler handler = new RecommandHandler(RecommandLayout.this);
	
	String draftText;
	
	public RecommandLayout(Context context) {
		super(context);
		
		// Throws ClassCastException if the context is not a ComicPlayActivity.
		activity = (ComicPlayActivity) context;
		theme = activity.themeManager;
	}
	
	ComicPlayActivity activity;
	
	private void buildView() {
		
		KeyboardUtil.hideKeyboard(RecommandLayout.this);
		// Each call drops the old children, so every listener and theme setting below is applied
		// to fresh views.
		this.removeAllViews();
		// Inflating with attachToRoot false and then calling addView applies the XML root's layout
		// params against this layout.
		contentView = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.comic_player_recommand_view, this, false);
		this.addView(contentView);
		
		contentView.setBackgroundResource(theme.bgAppBgRepeatRes);
		
		sendButton = (Button) contentView.findViewById(R.id.send_comment_button);
		sendButton.setBackgroundResource(theme.bgBtnStyle7n8pSelectorRes);
		sendButton.setOnClickListener(RecommandLayout.this);
		
		commentInput = (EditText) contentView.findViewById(R.id.input);
		commentInput.setBackgroundResource(theme.colorDrawableRecommandInputRes);
		if(draftText != null) {
			commentInput.setText(draftText);
		}
		
		commentInput.setOnFocusChangeListener(new SearchFocusListener(RecommandLayout.this));
		commentInput.addTextChangedListener(new CommentTextWatcher(RecommandLayout.this));
		
		firstCheckBox = (CheckBox) contentView.findViewById(R.id.firstCheckBox);
		firstCheckBox.setButtonDrawable(theme.checkboxStyle1SelectorRes);
		firstCheckBox.setTextColor(theme.weiboTextColor);
		firstCheckBox.setOnClickListener(RecommandLayout.this);
		firstCheckBox.setChecked(firstChecked);
		
		secondCheckBox = (CheckBox) contentView.findViewById(R.id.secondCheckBox);
		secondCheckBox.setButtonDrawable(theme.checkboxStyle1SelectorRes);
		secondCheckBox.setTextColor(theme.weiboTextColor);
		secondCheckBox.setOnClickListener(RecommandLayout.this);
		secondCheckBox.setChecked(secondChecked);
		
		shareButton = (TextView) contentView.findViewById(R.id.newShareButton);
		shareButton.setBackgroundResource(theme.btnStyle2Res);
		shareButton.setOnClickListener(RecommandLayout.this);
		
		bookshelfButton = (TextView) contentView.findViewById(R.id.newBookshelfButton);
		bookshelfButton.setBackgroundResource(theme.btnStyle2Res);
		bookshelfButton.setOnClickListener(RecommandLayout.this);
		
		TextView recommendTitle = (TextView) contentView.findViewById(R.id.recommendTitle);
		recommendTitle.setTextColor(theme.titleColor);
		
		gridView = (GridView) contentView.findViewById(R.id.imageGrid);
		
		if(comicDetail != null) {
			this.populateGrid();
		}
		
	}
	
	/**
	 * Needs buildView to have run and comicDetail to be set. The grid is the cover width times the
	 * item count, with one column per item: 5 items at 100 pixels give a 500-pixel grid of 5
	 * columns.
	 */
	final void populateGrid() {
		ComicSummaryAdapter adapter = new ComicSummaryAdapter(activity, this.comicDetail.recommendList);
		gridView.setAdapter(adapter);
		int width = (int) this.getResources().getDimension(R.dimen.recommand_cover_width);
		int count = this.comicDetail.recommendList.size();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width * count, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 10;
		layoutParams.rightMargin = 10;
		gridView.setLayoutParams(layoutParams);
		gridView.setNumColumns(count);
		gridView.setColumnWidth(width);
	}
	
	/**
	 * Returns early if details are present or a request is already pending. The session uid is
	 * null when there is no valid login, and this layout is the request's listener.
	 */
	public void loadRecommendations() {
		if (comicDetail != null) {
			return;
		}
		
		if (loading) {
			return;
		}
		
		loading = true;
		
		UserAuthToken authToken = LoginHelper.getValidSession((Context) activity);
		String sessionId = authToken != null ? authToken.getUid() : null;

		ApiClient apiClient = new ApiClient(activity, RecommandLayout.this);
		apiClient.reportReadProgress(sessionId, activity.comicId,
				activity.chapterId);
		

	}

	@Override
	public void onEmpty(ApiClient client, int what) {
		loading = false;
	}

	@Override
	public void onSuccess(ApiClient client, Object result, int what) {
		loading = false;
	}

	public void onIndexSelected(int index) {
		
	}

	public void setDisplayMode(boolean shouldEmbedd) {
		embedded = shouldEmbedd;
		buildView();
	}

	@Override
	public void onFailure(ApiClient client, Object result, int what) {
		loading = false;
		// The result type picks the message code: ComicInfo is 2, String is 3 and GiftResponse is
		// 4. Any other type is dropped, and the handler runs the follow-up on its own thread.
		if(result instanceof ComicInfo) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = result;
			handler.sendMessage(msg);
		} else if (result instanceof String) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = result;
			handler.sendMessage(msg);
		} else if (result instanceof GiftResponse){
			Message msg = new Message();
			msg.what = 4;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Unlike setDisplayMode, this keeps the current views, typed text included, when the mode is
	 * unchanged.
	 */
	public void updateDisplayMode(boolean shouldEmbedd) {
		if (embedded != shouldEmbedd) {
			embedded = shouldEmbedd;
			buildView();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == sendButton) {
			
			Editable editable = commentInput.getEditableText();
			String coment = editable.toString();

			// Whitespace-only input clears the field and the draft and shows a toast instead of
			// sending.
			if(coment == null || coment.trim().length() == 0) {
				ToastHelper.getInstance(activity).showResId(R.string.not_login, false);
				commentInput.setText(null);
				draftText = null;
			} else if(coment != null) {
				KeyboardUtil.hideKeyboard(v);
				
				// Counts UTF-16 chars, so exactly 500 passes while 501 shows a warning toast.
				if (coment.length() > 500){
					ToastHelper.getInstance(activity).showText("输入的信息不能超过500个字", false);
				} else {
					boolean sendGoldTen = firstCheckBox.isChecked();
					boolean sendGoldFifty = secondCheckBox.isChecked();
					MobclickAgent.onEvent(activity, "End_WComment");
				
					CommentDialog commentDialog = new CommentDialog(activity, RecommandLayout.this, activity.comicId, 
							activity.chapterId, 4, false, new RecommandLayoutListener(this));
					commentDialog.showLoading(4);
					// Each checkbox state becomes a 1 or 0 send option.
					commentDialog.setSendOptions(coment, sendGoldTen ? 1 : 0, sendGoldFifty ? 1 : 0);
					commentDialog.requestDelete();
				}
			}
			
		} else if (v == shareButton) {
			MobclickAgent.onEvent(activity, "End_Shared");
			SharePopup sharePopup = new SharePopup(activity,
					activity.comicId,
					activity.comicTitle, activity.chapterId, activity.comicAuthor, activity.coverUrl, "chapter");
			sharePopup.show();
		} else if (v == bookshelfButton) {
			MobclickAgent.onEvent(activity, "End_Bookshelf");
			// Read progress is reported before the play screen finishes.
			activity.reportReadProgress();
			activity.finishPlay();
		} else if(v == firstCheckBox) {
			// The boxes are linked so that the second implies the first: unchecking the first
			// unchecks the second, and checking the second checks the first.
			if(!firstCheckBox.isChecked()) {
				secondCheckBox.setChecked(false);
			}
			secondChecked = secondCheckBox.isChecked();
			firstChecked = firstCheckBox.isChecked();
		} else if(v == secondCheckBox) {
			if(secondCheckBox.isChecked()) {
				firstCheckBox.setChecked(true);
			}
			secondChecked = secondCheckBox.isChecked();
			firstChecked = firstCheckBox.isChecked();
		}
	}

}
