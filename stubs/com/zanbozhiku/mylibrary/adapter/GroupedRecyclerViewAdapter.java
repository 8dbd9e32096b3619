/*
 * Turns the flat position RecyclerView asks about into a header, child or footer by walking the
 * groups from the first one on every lookup. getItemCount, getItemViewType and onBindViewHolder
 * all depend on that walk, so the subclass's counts and hasHeader/hasFooter answers must not
 * change between data notifications. A position past the last item throws
 * IndexOutOfBoundsException. The click handler reuses the kind, group and child found at bind
 * time, and since the view type is a layout id, onCreateViewHolder inflates it directly.
 */
package com.zanbozhiku.mylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zanbozhiku.mylibrary.holder.BaseViewHolder;

/**
 * Stand-in for the maker's library com.zanbozhiku.mylibrary (not served here; its API follows the
 * GroupedRecyclerViewAdapter library): lays out each group as its header (if hasHeader), its
 * children, then its footer (if hasFooter), and reports clicks by group and child. The layout
 * hooks are given the item's group position, and the returned layout id is the item's view type.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int HEADER = 0, CHILD = 1, FOOTER = 2;

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnFooterClickListener {
        void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }

    private OnHeaderClickListener onHeaderClickListener;
    private OnFooterClickListener onFooterClickListener;
    private OnChildClickListener onChildClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int groupPosition);

    public abstract int getFooterLayout(int groupPosition);

    public abstract int getChildLayout(int groupPosition);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        onHeaderClickListener = listener;
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        onFooterClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        onChildClickListener = listener;
    }

    /** Returns {kind, group, child} for an adapter position. */
    private int[] locate(int position) {
        for (int group = 0; group < getGroupCount(); group++) {
            if (hasHeader(group) && position-- == 0) {
                return new int[]{HEADER, group, -1};
            }
            int children = getChildrenCount(group);
            if (position < children) {
                return new int[]{CHILD, group, position};
            }
            position -= children;
            if (hasFooter(group) && position-- == 0) {
                return new int[]{FOOTER, group, -1};
            }
        }
        throw new IndexOutOfBoundsException("no item at this position");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            count += (hasHeader(group) ? 1 : 0) + getChildrenCount(group) + (hasFooter(group) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] item = locate(position);
        return item[0] == HEADER ? getHeaderLayout(item[1])
                : item[0] == FOOTER ? getFooterLayout(item[1]) : getChildLayout(item[1]);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final int[] item = locate(position);
        if (item[0] == HEADER) {
            onBindHeaderViewHolder(holder, item[1]);
        } else if (item[0] == FOOTER) {
            onBindFooterViewHolder(holder, item[1]);
        } else {
            onBindChildViewHolder(holder, item[1], item[2]);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item[0] == HEADER && onHeaderClickListener != null) {
                    onHeaderClickListener.onHeaderClick(GroupedRecyclerViewAdapter.this, holder, item[1]);
                } else if (item[0] == FOOTER && onFooterClickListener != null) {
                    onFooterClickListener.onFooterClick(GroupedRecyclerViewAdapter.this, holder, item[1]);
                } else if (item[0] == CHILD && onChildClickListener != null) {
                    onChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, item[1], item[2]);
                }
            }
        });
    }
}
