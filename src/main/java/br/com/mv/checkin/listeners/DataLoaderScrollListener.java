/*
 * Asks a subclass for the next page when a list nears its end, but only while the user is
 * scrolling and no load is pending.
 */
package br.com.mv.checkin.listeners;

import android.widget.AbsListView;

public abstract class DataLoaderScrollListener implements AbsListView.OnScrollListener {

	private static final int THRESHOLD = 5;
	
	private boolean loading;
	private boolean isScrolling = false;
	
	protected int currentPage = 0;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first 10, visible 6, total 21 gives 10 + 6 + 5 = 21, which triggers a load.
		if (firstVisibleItem + visibleItemCount + THRESHOLD >= totalItemCount) {
			if (this.isScrolling && !this.loading) {
				this.currentPage++;
				// Stays true until the subclass calls setLoading(false); until then no further
				// page is requested.
				this.loading = true;
				this.onLoadMore();
			}
		}
	}
	
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pages load only while the user scrolls or flings.
		this.isScrolling = scrollState != SCROLL_STATE_IDLE;
	}
	
	public abstract boolean onLoadMore();
}
