/*
 * Pages through the comments attached to one comic image, fetched in groups of 30 and shown in
 * pages of 10. loadMore requests the next group once fewer than 20 loaded comments lie beyond the
 * current page, and nextPage waits on that request through pendingNext. Results arrive in
 * onFailure, which places each comment, updates the counts and, for later groups, retries the
 * pending flip. init must run first, because it creates the comments list that the other methods
 * read.
 */
package com.torsavel.play.comic;

import android.widget.TextView;

import com.cyrolin.p2f.p2fplayer.EditorConfig;
import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.model.SearchResult;
import com.torsavel.vcomic.model.ThemeConfig;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;

import java.util.ArrayList;

public class CommentPager implements ApiListener {
	
	private ComicPlayActivity activity;
	private PagerListener listener;
	public ArrayList comments;
	public ArrayList visibleComments;
	private String imageId;
	private int sourceType;
	// Current page index
	public int currentPage;
	// Current max number of pages (3 requested at a time)
	public int maxPage;
	// Actual number of comment pages
	public int pageCount;
	// Total number of comments
	public int commentCount;
	private int page;
	private int width;
	private int height;
	private float offsetX;
	private float offsetY;
	public boolean atFirst = true;
	public boolean atLast;
	private boolean loading;
	private boolean pendingNext;
	private boolean destroyed;
	
	private static final int COMMENT_SIZE = 30;
	
	private static final int COMMENT_PAGE_SIZE = 10;

	public CommentPager(ComicPlayActivity activity, PagerListener listener) {
		this.activity = activity;
		this.listener = listener;
		visibleComments = new ArrayList();
	}
	
	/**
	 * Computes ceilings for request groups of 30 and display pages of 10; 45 comments give maxPage
	 * 2 and pageCount 5.
	 */
	private void updatePageCounts(int itemCount) {
		int count = itemCount / COMMENT_SIZE;
		if (itemCount % COMMENT_SIZE == 0) {
			maxPage = count;
		}
		else {
			++count;
			maxPage = count;
		}
		
		count = itemCount / COMMENT_PAGE_SIZE;
		if (itemCount % COMMENT_PAGE_SIZE == 0) {
			pageCount = count;
		}
		else {
			++count;
			pageCount = count;
		}
	}
	
	/**
	 * Sets the horizontal shift for placed comments: none for display style 0 or orientation 2,
	 * the full needle width for orientation 1, and half of it otherwise. The vertical shift is
	 * always 0.
	 */
	private void computeOffsets() {
		float paddingTop = activity.getResources().getDimension(R.dimen.tucao_needle_width);
		EditorConfig config = activity.player.getConfig();
		int orientation = activity.player.getCurrentPage().orientation;
		if (config.displayStyle == 0) {
			offsetX = 0;
			offsetY = 0;
		}
		else if (orientation == 2) {
			offsetX = 0;
			offsetY = 0;
		}
		else if (orientation == 1) {
			offsetX = paddingTop * 1f;
			offsetY = 0;
		}
		else {
			offsetX = paddingTop * 1f / 2;
			offsetY = 0;
		}
	}
	
	private void requestComments() {
		// The cache name encodes the image, group size and group index, so each group is cached
		// separately.
		String cacheName = "tc_" + imageId + "_" + COMMENT_SIZE + "_" + page;
		
		ApiClient client = new ApiClient(activity, this);
		client.setRequestType(16);
		client.setUrl("http://manhua.weibo.com/wx/get_tc");
		client.putParam("count", String.valueOf(COMMENT_SIZE));
		client.putParam("group", String.valueOf(page));
		client.putParam("imgId", String.valueOf(imageId));
		client.requestData(true, cacheName);
	}
	
	/**
	 * Returns true while not everything is loaded and fewer than 20 loaded comments lie past the
	 * current page. With 30 loaded and the view on page 1, 30 - 20 = 10, so a fetch is due if more
	 * than 30 comments exist.
	 */
	private boolean needMoreComments() {
		if ( (comments.size() == 0 || comments.size() < commentCount)
				&& comments.size()
				 - (currentPage + 1) * COMMENT_PAGE_SIZE < 20 ) {
			return true;
		}
		return false;
	}
	
	public void loadMore() {
		// The first request fetches group 0 without advancing page.
		if (comments.size() == 0) {
			loading = true;
			requestComments();
			return;
		}
		
        if (!needMoreComments()) {
        	return;
        }
        
        // A request already in flight, or the last group already fetched, stops further requests.
        if (loading || page >= maxPage - 1) {
        	return;
        }
        
        ++page;
        loading = true;
        requestComments();
	}

	public void nextPage() {
		if (comments.size() == 0 || pageCount == 0) {
			return;
		}
		
		if (atLast) {
			if (listener != null) {
				listener.onLastPage();
			}
			return;
		}
		
		if (pendingNext) {
			return;
		}
		
		// The next page starts past the loaded comments, so its group is requested, and the flip
		// is retried when the group arrives.
		if ((currentPage + 1) * COMMENT_PAGE_SIZE >= comments.size()) {
			pendingNext = true;
			loadMore();
			return;
		}

		++currentPage;
		if (currentPage >= pageCount - 1) {
			currentPage = pageCount - 1;
			atLast = true;
			atFirst = false;
		}
		else {
			atFirst = false;
			atLast = false;
		}
		
		if (listener != null) {
			listener.onPageChanged(currentPage);
		}
	}

	public void previousPage() {
		if (comments == null || comments.size() == 0 || pageCount == 0) {
			return;
		}
		
		// Going back cancels any forward flip still waiting for data.
		pendingNext = false;
		if (atFirst) {
			if (listener != null) {
				listener.onFirstPage();
			}
			return;
		}
		
		--currentPage;
		if (currentPage <= 0) {
			currentPage = 0;
			atLast = false;
			atFirst = true;
		} else {
			atFirst = false;
			atLast = false;
		}
		
		if (listener != null) {
			listener.onPageChanged(currentPage);
		}
	}

	/**
	 * Adds the horizontal offset and half the view size to the margins, so a margin of 0 lands at
	 * the centre. It then stores the position as fractions in marginRight and marginBottom. Width
	 * 400, marginLeft -50 and offsetX 10 give 160 and 0.4.
	 */
	public void placeComment(ThemeConfig item) {
		item.marginLeft += offsetX;
		item.marginTop += offsetY;
		item.marginLeft += width / 2;
		item.marginTop += height / 2;
		
		item.marginRight = item.marginLeft * 1f / width;
		item.marginBottom = item.marginTop * 1f / height;
		comments.add(item);
	}
	
	public void appendComment(ThemeConfig item) {
		item.marginLeft += offsetX;
		item.marginTop += offsetY;
		item.marginLeft += width / 2;
		item.marginTop += height / 2;
		
		item.marginRight = item.marginLeft * 1f / width;
		item.marginBottom = item.marginTop * 1f / height;
		
		// The comment is stored only while the loaded list is not longer than the total.
		if (comments.size() <= commentCount) {
			comments.add(item);
		}
		
		++commentCount;
		updatePageCounts(commentCount);

		// The comment is shown on the current page, and atLast is cleared, only when that page is
		// not the last.
		if (currentPage < pageCount - 1) {
			visibleComments.add(item);
			atLast = false;
		}
		// 额外加载
		loadMore();
	}
	
	public void init(String imageId, int sourceType, int width, int height) {
		this.imageId = imageId;
		this.sourceType = sourceType;
		this.width = width;
		this.height = height;
		comments = new ArrayList();
		computeOffsets();
		loadMore();
	}
	
	public void removeComment(ThemeConfig item) {
		if (comments != null && comments.size() > 0) {
			comments.remove(item);
			visibleComments.remove(item);
			
			--commentCount;
			updatePageCounts(commentCount);

			// After the count drops, the current page may no longer exist. With 11 comments and
			// the view on page 1, the count becomes 10 and pageCount 1, so the view moves back to
			// page 0 and both end flags are set.
			if (currentPage >= pageCount && currentPage > 0) {
				--currentPage;
			}

			if (pageCount == 1) {
				atFirst = true;
				atLast = true;
			}
			else if (currentPage == 0) {
				atFirst = true;
			}
			else if (currentPage == pageCount - 1) {
				atLast = true;
			}
			
			loadMore();
		}
	}
	
	@Override
	public void onEmpty(ApiClient client, int requestType) {
		loading = false;
		pendingNext = false;
	}

	@Override
	public void onSuccess(ApiClient client, Object data, int requestType) {
		loading = false;
		pendingNext = false;
	}

	@Override
	public void onFailure(ApiClient client, Object data, int requestType) {
		// Late replies are dropped if this pager was destroyed or if the player has moved to
		// another image since the request.
		if (destroyed || activity == null || activity.player == null
				|| activity.player.getCurrentPage() == null) {
			return;
		}
		
		int imgId = activity.player.getCurrentPage().getImageId();
		if (!imageId.equals(String.valueOf(imgId))) {
			return;
		}
		
		if (data instanceof SearchResult) {
			loading = false;
			SearchResult results = (SearchResult)data;
			commentCount = results.count;
			updatePageCounts(commentCount);

			if (pageCount == 1) {
				atFirst = true;
				atLast = true;
			}
			
			if (results.results != null && results.results.size() > 0) {
				int size = results.results.size();
				for (int i = 0; i < size; ++i) {
					ThemeConfig item = (ThemeConfig) results.results.get(i);
					placeComment(item);
				}
			}
			
			// The first group sets the total in the page counter and draws the first page; later
			// groups only complete a waiting nextPage.
			if (page == 0) {
				// 总数更新
				activity.setPageCountText(String.valueOf(commentCount));
				
				if (listener != null) {
					listener.onPageChanged(currentPage);
				}
			}
			else {
				if (pendingNext) {
					pendingNext = false;
					nextPage();
				}
			}
		}
		else if (data instanceof String) {
			// A string reply clears both loading flags and sets the counter to 0.
			loading = false;
			pendingNext = false;
			TextView countView = (TextView)activity.bottomPanel
					.findViewById(R.id.tv_comicplay_pagecount);
			if (countView != null) {
				countView.setText("0");
			}
		}
	}
}
