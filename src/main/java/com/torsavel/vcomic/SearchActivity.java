/*
 * Search entry screen: shows hot search words fetched from the server and the user's saved
 * keywords, and opens SearchResultActivity for a chosen term. The hot-word request goes through
 * RequestManager. Its response reaches onEvent, is parsed by ResponseParser with action code 4,
 * and onResult posts the parsed map as message 22, so handleMessage fills the hot-word layout
 * through the handler. Saved keywords live in a BookshelfStore table, opened in loadKeywords and
 * held in historyDb until onDestroy. The search button and every tag lead to doSearch, which
 * records the keyword, updates the history tags and launches the results.
 */
package com.torsavel.vcomic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.callback.DataCallback;
import com.torsavel.vcomic.database.BookshelfStore;
import com.torsavel.vcomic.database.DbFileNames;
import com.torsavel.vcomic.database.TableNames;
import com.torsavel.vcomic.image.HttpRequest;
import com.torsavel.vcomic.image.RequestManager;
import com.torsavel.vcomic.model.RequestParams;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.KeyboardUtil;
import com.torsavel.vcomic.util.ReaderCallback;
import com.torsavel.vcomic.util.ResponseParser;
import com.torsavel.vcomic.util.StringUtils;
import com.torsavel.vcomic.view.FlowLayout;

import java.util.HashMap;
import java.util.Set;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, DataCallback, ReaderCallback {
	private ScrollView scrollView;
	EditText searchInput;
	Button searchButton;

	private View historyContainer;
	private FlowLayout hotWordsLayout;
	private View historyTitleView;
	private FlowLayout historyLayout;
	private TextView clearHistoryView;

	/**
	 * Opened in loadKeywords and used by doSearch and the clear action until onDestroy closes it.
	 */
	private BookshelfStore historyDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        rootView = layoutInflater.inflate(R.layout.activity_search, null);
		setContentView(rootView);
		bindViews();

		// Runs after bindViews because it fills historyLayout and toggles the history title.
		loadKeywords();
		setListeners();
	}

	private void bindViews() {
		headerView = findViewById(R.id.header);

		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		searchInput = (EditText) findViewById(R.id.search_input);
		searchButton = (Button) findViewById(R.id.search_button);

		historyContainer = findViewById(R.id.history_container);
		hotWordsLayout = (FlowLayout) findViewById(R.id.hot_words);
		historyTitleView = findViewById(R.id.history_title);
		historyLayout = (FlowLayout) findViewById(R.id.history_items);
		clearHistoryView = (TextView) findViewById(R.id.clear_history);

	}

	private void loadKeywords() {
		// Action code 4 in these params comes back as arg1 in handleMessage; the request is sent
		// under the "search_hot" key.
		RequestParams params = new RequestParams("http://api.comics.example/wx/getSearchHot",
				new ApiClient(this, null).buildBody(true), this, 4, 0, true);
		RequestManager.getInstance(this).sendRequest(params, "search_hot", true);

		historyDb = new BookshelfStore(this, DbFileNames.keywordsDbName, TableNames.keywordsTable);
		Cursor cursor = historyDb.queryTable(TableNames.keywordsTable);
			
		// Each stored row's "keys" column becomes a tag inserted at index 0, so the rows appear in
		// reverse of the cursor's order.
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				int columnIndex = cursor.getColumnIndexOrThrow("keys");
				String key = cursor.getString(columnIndex);

				addTagView(historyLayout, key, 0, true);
			}
			historyLayout.setVisibility(View.VISIBLE);
			historyTitleView.setVisibility(View.VISIBLE);
		} else {
			// With no stored keywords, both the history layout and its title are hidden.
			historyLayout.setVisibility(View.GONE);
			historyTitleView.setVisibility(View.GONE);
		}

		cursor.close();
	}

	@Override
	protected void onResume() {
		super.onResume();

		applyTheme();
	}

	private void setListeners() {
		searchButton.setOnClickListener(this);
		clearHistoryView.setOnClickListener(this);
		scrollView.setOnTouchListener(this);

		addTextWatchers();
	}

	private void addTextWatchers() {
		SearchTextWatcher textWatcher = new SearchTextWatcher(this);
		searchInput.addTextChangedListener(textWatcher);

		SearchTouchListener touchListener = new SearchTouchListener(this);
		searchInput.setOnTouchListener(touchListener);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	void handleMessage(Message msg) {
		switch (msg.what) {
		case 22:
			// Only results from the hot-word request, action code 4, are shown here.
			if (msg.arg1 == 4) {
				if (msg.obj != null && (msg.obj instanceof HashMap)) {
					HashMap<String, String> items = (HashMap<String, String>) msg.obj;
					fillTags(hotWordsLayout, items);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Replaces every child of the layout with one tag per map value; the keys are not shown, and
	 * the order follows HashMap iteration, which is unspecified.
	 */
	private void fillTags(FlowLayout parentLayout,
			HashMap<String, String> items) {
		if (parentLayout == null || items == null) {
			return;
		}

		parentLayout.removeAllViews();

		Set<String> keys = items.keySet();
		for (String key : keys) {
			if (items.containsKey(key)) {
				String item = items.get(key);
				addTagView(parentLayout, item, -1, true);
			}

		}

	}

	/**
	 * A position of 0 puts the tag first and -1 appends it. The text is also stored as the view's
	 * tag, which the hot_word case of onClick reads back as the keyword.
	 */
	private void addTagView(FlowLayout parentLayout, String content,
			int position, boolean addListener) {
		TextView tagView = (TextView) layoutInflater.inflate(
				R.layout.item_hot_word, null);
		tagView.setTextColor(themeManager.inputTextColor);
		tagView.setText(content);

		if (addListener) {
			tagView.setOnClickListener(this);
		}
		tagView.setTag(content);
		parentLayout.addView(tagView, position);
	}

	@Override
	public void onEvent(RequestParams requestParams, Object result) {
		// Accepts either an HttpRequest, whose bytes are decoded as UTF-8, or a ready String; any
		// other result type is ignored.
		String respString = null;
		if (result != null && result instanceof HttpRequest) {
			HttpRequest request = (HttpRequest) result;

			respString = StringUtils.bytesToUtf8String(request.getData());
		} else if (result != null && result instanceof String) {
			respString = (String) result;
		}

		if (respString != null) {
			ResponseParser parser = new ResponseParser(respString,
					4,
					this);
			parser.dispatch();
		}
	}

	@Override
	public void onComplete(Object param) {
		
	}

	@Override
	public void onResult(Object result, int actionCode) {
		// The parsed result is passed through the handler so the layout is changed in
		// handleMessage, not in this callback.
		Message msg = new Message();
		msg.what = 22;
		msg.obj = result;
		msg.arg1 = actionCode;

		handler.sendMessage(msg);
	}

	@Override
	public void onProgress(Object param, int progress) {
		
	}
	
	@Override
	protected void applyTheme() {
		if (appliedTheme != themeManager.getMode()) {
			appliedTheme = themeManager.getMode();
			super.applyTheme();
			
			searchInput.setBackgroundResource(themeManager.searchInputBackground);
			searchInput.setTextColor(themeManager.inputTextColor);

			searchButton.setTextColor(themeManager.buttonTextColor);
			searchButton.setBackgroundResource(themeManager.buttonBackground);
			
			hotWordsLayout.setBackgroundResource(themeManager.tagPanelBackground);
			historyLayout.setBackgroundResource(themeManager.tagPanelBackground);
			
			clearHistoryView.setTextColor(themeManager.secondaryTextColor);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (historyDb != null) {
			historyDb.close();
		}
	}

	@Override
	public void initManagers() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the results screen opened by openResult; on return the input text and
		// its drawables are cleared.
		if (requestCode == 1) {
		    searchInput.setText("");
            searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:// search
			MobclickAgent.onEvent(this, "PlazaSearch");
			String text = searchInput.getText().toString();

            // Pressing search with nothing typed closes the screen.
            if (TextUtils.isEmpty(text)) {
                // Empty search term
                finish();
                return;
            }

            String trimmedKeywords = text.trim();
            if (trimmedKeywords.length() == 0) {
                // Search term contains only white-spaces
                Toast.makeText(this, "亲，输入的全是空字符，俺是搜不到东西的哟", Toast.LENGTH_SHORT).show();
                searchInput.setText("");
                return;
            }

            // A term of only "." or ".." is refused with a toast and the text is left in place.
            if (".".equals(trimmedKeywords) || "..".equals(trimmedKeywords)) {
                // Search term is only dots
                Toast.makeText(this, "亲，只输入该字符搜不到东西的哟，换一个吧", Toast.LENGTH_SHORT).show();
                return;
            }

            doSearch(trimmedKeywords);
			break;
		case R.id.hot_word:// Hot Search Word
			MobclickAgent.onEvent(this, "PlazaSearch");
			String keywords = (String) v.getTag();
			if (keywords != null) {
				doSearch(keywords.trim());
			}
			break;
		case R.id.clear_history:
			MobclickAgent.onEvent(this, "PlazaSearch");
			// Clearing empties the whole keyword table and hides the history section until the
			// next search adds a tag.
			historyDb.clearTable(TableNames.keywordsTable);

			historyLayout.removeAllViews();
			historyLayout.setVisibility(View.GONE);
			
			historyTitleView.setVisibility(View.GONE);
			
			break;
		default:
			break;
		}
	}

	private void doSearch(String keyword) {
		// Result codes -2 and -3 add no tag; any other returned row id prepends the keyword to the
		// history tags.
		long rowId = historyDb.insertKeywordIfAbsent(keyword);
		if (rowId != -2L && rowId != -3L) {
			addTagView(historyLayout, keyword, 0, true);
		}

		// A second store on the same table is opened here only to count rows for the history's
		// visibility, and it is closed again before leaving.
		BookshelfStore db = new BookshelfStore(this,
				DbFileNames.keywordsDbName, TableNames.keywordsTable);
		Cursor cursor = db.queryTable(TableNames.keywordsTable);

		if (cursor.getCount() != 0) {
			historyLayout.setVisibility(View.VISIBLE);
			historyTitleView.setVisibility(View.VISIBLE);
		} else {
			historyLayout.setVisibility(View.GONE);
			historyTitleView.setVisibility(View.GONE);
		}

		cursor.close();
		db.close();
		
		openResult(keyword);
	}

	private void openResult(String Keyword) {
		KeyboardUtil.hideKeyboard(searchInput);

		Intent intent = new Intent();
		intent.setClass(this, SearchResultActivity.class);

		intent.putExtra("searchWorld", Keyword);

		// Request code 1 lets onActivityResult recognise the return from the results screen.
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false lets the scroll view still handle the touch after the keyboard is
		// hidden.
		if (KeyboardUtil.isKeyboardActive(view)) {
			KeyboardUtil.hideKeyboard(searchInput);
		}
		return false;
	}

}
