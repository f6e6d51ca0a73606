/*
 * Adds paging to a ListView. A footer row holding a spinner and a no-more-data label is added
 * once. When scrolling comes to rest with that footer as the last visible row, the view marks
 * itself loading, shows the footer and calls the registered load listener. The caller then fetches
 * a page, reports its size through setResultSize, which decides whether further loads may start,
 * and calls onLoadComplete to clear the loading flag. The list listens to its own scroll events,
 * which also pass the first visible position to a second optional listener.
 */
package alnovio.com.alnovio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import alnovio.com.alnovio.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    
    private LayoutInflater inflater;
    
    private View footer;

    private LinearLayout noData;

    private ProgressBar loading;

    private OnLoadListener onLoadListener;

    private OnGetFirstableItemListener onGetFirstableItemListener;

    private boolean loadEnable = true;

    /**
     * Set when a load starts and cleared only by onLoadComplete or by an exception in the trigger
     * check, so a caller that never calls onLoadComplete gets no further loads.
     */
    private boolean isLoading;

    /**
     * Set by setResultSize once a page comes back shorter than pageSize; while true, reaching the
     * footer starts no load.
     */
    private boolean isLoadFull;

    private int pageSize = 10;

    public static final int LOAD = 1;

    private long mAnimationTime = 500;

    private View mDownView;

    public LoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.loadEnable = true;
        this.onLoadListener = onLoadListener;
    }

    public void setOnGetFirstvisibleItemListener(
            OnGetFirstableItemListener getFirstableItemListener) {
        this.onGetFirstableItemListener = getFirstableItemListener;
    }

    public boolean isLoadEnable() {
        return loadEnable;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, then attached as a footer and hidden, so it keeps its row at
        // the end of the list without showing until a load or a result size makes it visible.
        footer = inflater.inflate(R.layout.view_listview_loadmore, null);
        noData = (LinearLayout) footer.findViewById(R.id.listview_laodmore_nodata_layout);
        loading = (ProgressBar) footer.findViewById(R.id.listview_laodmore_loading);
        addFooterView(footer);
        footer.setVisibility(View.INVISIBLE);
        // The list is its own scroll listener, so another setOnScrollListener call on this view
        // replaces it and stops both load triggering and first-item callbacks.
        setOnScrollListener(this);
    }

    public void onLoad() {
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }
    }
    
    public void onGetFirstItem(int firstItem) {
        if (onGetFirstableItemListener != null) {
            onGetFirstableItemListener.onGetFirstableItem(firstItem);
        }
    }

    /**
     * Must be called after each load finishes, or the isLoading guard in ifNeedLoad blocks every
     * later load.
     */
    public void onLoadComplete() {
        isLoading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on each scroll callback, not only when the first visible position changes, so the
        // listener may receive the same value many times.
        onGetFirstItem(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ifNeedLoad(view, scrollState);
    }

    private void ifNeedLoad(AbsListView view, int scrollState) {
        if (!loadEnable) {
            return;
        }
        try {
            // A load starts only when scrolling has stopped, no load is running, the footer is the
            // last visible row, and the last page was full. Example: with pageSize 10 and pages of
            // 10, 10 and 5 rows, isLoadFull is true after the 5-row page, so reaching the footer
            // again does nothing.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading
                    && view.getLastVisiblePosition() == view.getPositionForView(footer)
                    && !isLoadFull) {
                footer.setVisibility(View.VISIBLE);
                isLoading = true;
                onLoad();
            }
        } catch (Exception e) {
            // An exception in the check or from the listener leaves the view ready to try again on
            // the next idle scroll.
            isLoading = false;
            e.printStackTrace();
        }
    }

    public void setResultSize(int resultSize, boolean isShowtext) {
        // An empty page ends paging; isShowtext only chooses whether the no-data label shows.
        if (resultSize == 0) {
            footer.setVisibility(View.VISIBLE);
            isLoadFull = true;
            loading.setVisibility(View.GONE);
            if (!isShowtext) {
                noData.setVisibility(View.INVISIBLE);
            } else {
                noData.setVisibility(View.VISIBLE);
            }
        } else if (resultSize > 0 && resultSize < pageSize) {
            footer.setVisibility(View.VISIBLE);
            isLoadFull = true;
            loading.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else if (resultSize == pageSize) {
            footer.setVisibility(View.VISIBLE);
            isLoadFull = false;
            loading.setVisibility(View.VISIBLE);
            noData.setVisibility(View.INVISIBLE);
        }
    }
    
    public interface OnLoadListener {
        public void onLoad();
    }
    
    public interface OnGetFirstableItemListener {
        public void onGetFirstableItem(int firstItem);
    }
}
