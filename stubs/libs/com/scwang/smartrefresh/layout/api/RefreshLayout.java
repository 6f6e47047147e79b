// Stands in for com.scwang.smartrefresh.layout.api.RefreshLayout (SmartRefreshLayout library, not served by any
// registry here): the members the app calls on a refresh layout it holds by this interface type.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {

    void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    void autoRefresh();

    void finishRefresh();

    void finishRefresh(int delayed);

    void finishLoadMore();

    void finishLoadMore(int delayed);
}
