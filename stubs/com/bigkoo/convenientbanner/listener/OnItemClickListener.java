package com.bigkoo.convenientbanner.listener;

/** Stand-in for ConvenientBanner 2.0.x's OnItemClickListener (library not served here). */
public interface OnItemClickListener {
    void onItemClick(int position);
}
