/*
 * Scroll view that reports its vertical offset and scroll direction to one listener. Offsets come
 * from touches, from onScrollChanged and, after the finger lifts, from a handler that keeps
 * polling until the offset stops changing, so the listener also sees where a fling comes to rest.
 */
package vip.shishuo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义上下滑动的ScrollView. 
 */
public class MyScrollView extends ScrollView {

	private OnScrollListener scrollListener;
	/**
	 * Last offset reported; the polling handler compares against it to detect when motion has
	 * stopped.
	 */
	private int lastScrollY;

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context) {
		super(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.scrollListener = onScrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scrollListener != null) {
			lastScrollY = getScrollY();
			scrollListener.onScroll(lastScrollY);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The first check after release comes 20 ms later.
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
			break;
		}
		return super.onTouchEvent(event);
	}

	// 手指抬起后持续检查滚动位置，直到惯性滚动停止
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int scrollY = getScrollY();

			// While the offset still changes, the handler reposts itself every 5 ms; once two
			// reads match it stops after one last report.
			if (lastScrollY != scrollY) {

				lastScrollY = scrollY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),
						5);
			}
			if (scrollListener != null) {
				scrollListener.onScroll(scrollY);
			}
		}
	};

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollListener != null) {
			lastScrollY = getScrollY();
			scrollListener.onScroll(lastScrollY);
		}

		// Moves of 3 px or less report no direction. From 100 to 95 the difference is 5 and 16 is
		// reported; from 100 to 105 it reports 1.
		if (oldy > y && oldy - y > 3) {
			if (scrollListener != null) {
				scrollListener.onDirectionChanged(16);
			}
		} else if (oldy < y && y - oldy > 3) {
			if (scrollListener != null) {
				scrollListener.onDirectionChanged(1);
			}
		}
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);

		void onDirectionChanged(int direction);
	}
}
