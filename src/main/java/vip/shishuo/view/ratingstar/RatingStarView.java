package vip.shishuo.view.ratingstar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** PLACEHOLDER (the Album area writes it): holds the rating only. */
public class RatingStarView extends View {
    private float rating;

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
