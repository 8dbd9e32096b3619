package vip.shishuo.view.ratingstar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** PLACEHOLDER (Album's RatingStarView). */
public class RatingStarView extends View {
    public float rating;

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
