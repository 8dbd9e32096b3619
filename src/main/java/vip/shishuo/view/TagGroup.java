/*
 * Builds one padded TextView per string and adds it to the TagsLayout parent, clearing earlier
 * tags first so each setTags call replaces the set rather than appending to it.
 */
package vip.shishuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import vip.shishuo.utils.TagsLayout;

/**
 * A wrapping group of tags, one text per string; tapping a tag hands its text to the listener.
 */
public class TagGroup extends TagsLayout {
    private OnTagClickListener onTagClickListener;

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        for (final String tag : tags) {
            TextView tagView = new TextView(getContext());
            tagView.setText(tag);
            tagView.setPadding(24, 8, 24, 8);
            // The listener field is read when the tag is tapped, not when the view is built, so a
            // listener set after setTags still receives clicks; with none set, a tap does nothing.
            tagView.setOnClickListener(v -> {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(tag);
                }
            });
            addView(tagView);
        }
    }
}
