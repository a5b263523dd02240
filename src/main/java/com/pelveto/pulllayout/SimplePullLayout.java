package com.pelveto.pulllayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新: pulled down while the list is at its top, it refreshes.
 */
public class SimplePullLayout extends SwipeRefreshLayout {
    private OnRefreshListener mListener;

    public SimplePullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        mListener = listener;
    }

    /**
     * 开始刷新, as if pulled
     */
    public void postRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                if (mListener != null) mListener.onRefresh();
            }
        });
    }
}
