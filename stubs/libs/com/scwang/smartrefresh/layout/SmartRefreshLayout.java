// Stands in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout library, not served by any
// registry here). A container around one content view (its first child): pulling down at the top, or autoRefresh(),
// calls the refresh listener; pulling up at the end, or scrolling a RecyclerView to its last row, calls the
// load-more listener. A spinner shows at the top or bottom until finishRefresh/finishLoadMore. Only what the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    /** With no listener set, a started refresh or load-more ends itself after this many milliseconds. */
    private static final int NO_LISTENER_FINISH = 1000;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;

    private View content;
    private View scrollTarget;
    private ProgressBar header;
    private ProgressBar footer;

    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private boolean dragging;
    private boolean dragDown;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        scrollTarget = findRecyclerView(content);
        if (scrollTarget == null) {
            scrollTarget = content;
        } else {
            ((RecyclerView) scrollTarget).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1) && enableLoadMore && !loading && !refreshing) {
                        startLoadMore();
                    }
                }
            });
        }
        // The header and footer in this stub are plain ProgressBar spinners laid over the content,
        // unlike SmartRefreshLayout, which shows header and footer views that the app can replace
        // with setRefreshHeader and setRefreshFooter.
        header = addSpinner(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = addSpinner(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private static View findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ProgressBar addSpinner(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        int size = triggerDistance * 2 / 3;
        LayoutParams params = new LayoutParams(size, size, gravity);
        params.topMargin = params.bottomMargin = size / 4;
        bar.setVisibility(GONE);
        addView(bar, params);
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    @Override
    public void autoRefresh() {
        startRefresh();
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0);
    }

    @Override
    public void finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                if (header != null) {
                    header.setVisibility(GONE);
                }
            }
        }, delayed);
    }

    @Override
    public void finishLoadMore() {
        finishLoadMore(0);
    }

    @Override
    public void finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (footer != null) {
                    footer.setVisibility(GONE);
                }
            }
        }, delayed);
    }

    /** The older spelling of finishLoadMore(). */
    public void finishLoadmore() {
        finishLoadMore();
    }

    /** Shows the spinner at once and calls the listener from the message queue, so a listener set just after
     *  autoRefresh() (as several callers do) is the one called. */
    private void startRefresh() {
        refreshing = true;
        if (header != null) {
            header.setVisibility(VISIBLE);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                } else {
                    finishRefresh(NO_LISTENER_FINISH);
                }
            }
        });
    }

    private void startLoadMore() {
        loading = true;
        if (footer != null) {
            footer.setVisibility(VISIBLE);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore(SmartRefreshLayout.this);
                } else {
                    finishLoadMore(NO_LISTENER_FINISH);
                }
            }
        });
    }

    /** Starts a drag when the move is past the slop in a direction the content cannot scroll any further. */
    private boolean startDrag(float dy) {
        if (content == null || refreshing || loading || Math.abs(dy) <= touchSlop) {
            return false;
        }
        if (dy > 0 && enableRefresh && !scrollTarget.canScrollVertically(-1)) {
            dragDown = true;
        } else if (dy < 0 && enableLoadMore && !scrollTarget.canScrollVertically(1)) {
            dragDown = false;
        } else {
            return false;
        }
        dragging = true;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDrag(ev.getY() - downY);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && !startDrag(dy)) {
                    return true;
                }
                float offset = dy / 2;
                content.setTranslationY(dragDown ? Math.max(0, offset) : Math.min(0, offset));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float pulled = content.getTranslationY();
                    content.animate().translationY(0).setDuration(200).start();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (pulled >= triggerDistance) {
                            startRefresh();
                        } else if (pulled <= -triggerDistance) {
                            startLoadMore();
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
