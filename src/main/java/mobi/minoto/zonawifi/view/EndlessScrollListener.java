package mobi.minoto.zonawifi.view;

import android.widget.AbsListView;

/**
 * Scroll listener for a list that loads its rows page by page. When the user scrolls to within
 * visibleThreshold rows of the end and the previous page has arrived, onLoadMore is called once
 * with the next page number and the current row count.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    /** How many rows may remain below the screen before the next page is asked for. */
    private final int visibleThreshold = 5;
    /** How many pages the list holds so far. */
    private int currentPage = 0;
    /** The row count when the last page arrived. */
    private int previousTotalItemCount = 0;
    /** True while the list waits for rows (the first page or a page asked for). */
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list shrank (for example it was cleared and refilled): count its pages afresh.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = 0;
            loading = true;
        }

        // The list grew: the page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }

        if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
            onLoadMore(currentPage + 1, totalItemCount);
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Asks for the given page; the new rows are expected to be added to the list's adapter.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
