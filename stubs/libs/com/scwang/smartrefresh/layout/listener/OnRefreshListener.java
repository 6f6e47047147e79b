// Stands in for com.scwang.smartrefresh.layout.listener.OnRefreshListener (SmartRefreshLayout library, not served by
// any registry here). Parameters carry no nullability annotation: callers override them as nullable and non-null.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
