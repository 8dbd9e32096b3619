package com.scwang.smartrefresh.layout.listener;

/** Stand-in for SmartRefreshLayout 1.0.x's OnRefreshLoadmoreListener (library not served here). */
public interface OnRefreshLoadmoreListener extends OnRefreshListener, OnLoadmoreListener {
}
