/*
 * Builds a SpannableStringBuilder from text that styles the first occurrence of keyword. Each
 * apply method returns this when it styled something, so a call can chain into getSpannable. It
 * returns null when text or keyword is empty or the keyword is absent, leaving spannable
 * unchanged. The color field starts as a color resource id and is replaced by the resolved color
 * value on each successful apply.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

/**
 * TextView convenient methods
 */

public class SpanHighlighter {
    private SpannableStringBuilder spannable;
    private Context context;
    private String keyword;
    private String text;
    private int start = 0;
    private int end = 0;
    private int color;

    public SpanHighlighter(Context context, String text, String keyword, int color) {
        this.context = context;
        this.text = text;
        this.keyword = keyword;
        this.color = color;
    }

    /**
     * Use to highlight the keyword and decoration
     */
    public SpanHighlighter applyStyledHighlight() {
        if ((TextUtils.isEmpty(text)) || (TextUtils.isEmpty(keyword)))
            return null;
        if (text.contains(keyword)) {
            // Only the first match is styled: text "abcabc" with keyword "bc" gives start 1 and
            // end 3.
            int startIndex = text.indexOf(keyword);
            start = startIndex;
            end = startIndex + keyword.length();
            spannable = new SpannableStringBuilder(text);
            color = context.getResources().getColor(color);
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // INCLUSIVE_EXCLUSIVE lets text inserted at the range's start take the strikethrough;
            // the other spans do not grow.
            spannable.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // 13 with dip set to true means 13 dp.
            spannable.setSpan(new AbsoluteSizeSpan(13, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }
        return null;
    }

    /**
     * Use to highlight the keyword in color
     */
    public SpanHighlighter applyColorHighlight() {
        if ((TextUtils.isEmpty(text)) || (TextUtils.isEmpty(keyword)))
            return null;
        if (text.contains(keyword)) {
            int startIndex = text.indexOf(keyword);
            start = startIndex;
            end = startIndex + keyword.length();
            spannable = new SpannableStringBuilder(text);
            color = context.getResources().getColor(color);
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }
        return null;
    }

    public SpannableStringBuilder getSpannable() {
        if (spannable != null) {
            return spannable;
        }
        return null;
    }

    @Override
    public String toString() {
        if (spannable != null) {
            return spannable.toString();
        }
        // Empty string when no apply call has succeeded.
        return "";
    }

}
