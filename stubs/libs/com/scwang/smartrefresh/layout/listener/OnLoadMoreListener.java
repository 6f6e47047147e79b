// Stands in for com.scwang.smartrefresh.layout.listener.OnLoadMoreListener (SmartRefreshLayout library, not served
// by any registry here). Parameters carry no nullability annotation.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
