/*
 * Wraps an inflated title-bar layout and lets callers set its title and show or hide a back icon,
 * a right-side icon and a right-side text in one configure call. Each element that is shown gets
 * the same click listener, so the listener tells the clicks apart by view id.
 */
package vip.shishuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vip.shishuo.R;

/**
 * 自定义标题栏.
 */
public class ActionBarView extends LinearLayout {

	/**
	 * Looked up once in the constructor from the inflated layout; every method below dereferences
	 * these without a null check.
	 */
	private ImageView rightImage, backView;
	private TextView rightText, titleView;

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.title_view, this);
		titleView = (TextView) findViewById(R.id.txt_title_name);
		backView = (ImageView) findViewById(R.id.img_back);
		rightText = (TextView) findViewById(R.id.txt_right);
		rightImage = (ImageView) findViewById(R.id.img_right);
	}

	/**
	 * @param titleName      标题名称
	 * @param rightTextName  右边字符的名称
	 * @param showLeftImage  为-1时隐藏左边图片
	 * @param showRightImage 右边图片的Id，为-1时隐藏
	 * @param showRightText  为-1时隐藏右边文字
	 * @param listener       监听器
	 */
	public void configure(String titleName, String rightTextName,
			int showLeftImage, int showRightImage, int showRightText,
			View.OnClickListener listener) {
		titleView.setText(titleName);
		// -1 hides an element and any other value shows it. Only showRightImage is also used as a
		// value, a drawable resource id; the other two flags are only compared with -1.
		if (showLeftImage == -1) {
			backView.setVisibility(View.GONE);
		} else {
			backView.setVisibility(View.VISIBLE);
			backView.setOnClickListener(listener);
		}
		if (showRightImage == -1) {
			rightImage.setVisibility(View.GONE);
		} else {
			rightImage.setImageDrawable(getResources().getDrawable(
					showRightImage));
			rightImage.setVisibility(View.VISIBLE);
			rightImage.setOnClickListener(listener);
		}
		if (showRightText == -1) {
			rightText.setVisibility(View.GONE);
		} else {
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(rightTextName);
			rightText.setOnClickListener(listener);
		}
	}

	/**
	 * @param titleName 标题名称
	 */
	public void setTitleName(String titleName) {
		titleView.setText(titleName);
	}

}
