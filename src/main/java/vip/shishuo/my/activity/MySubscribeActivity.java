/*
 * Hosts the subscription list by placing a LectureLeftFragment into frame_subscribe under a title
 * bar whose back button closes the page.
 */
package vip.shishuo.my.activity;

import android.os.Bundle;
import android.view.View;

import vip.shishuo.base.BaseActivity;
import vip.shishuo.fragment.lecturefragment.LectureLeftFragment;

import vip.shishuo.R;
import vip.shishuo.view.ActionBarView;

public class MySubscribeActivity extends BaseActivity {
	
	private LectureLeftFragment subscribeFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_subscribe);
		ActionBarView bar = (ActionBarView)findViewById(R.id.my_sub_title);
		bar.configure(getResources().getString(R.string.my_subscriptions),null,0,-1,-1,clickListener);

		if (subscribeFragment == null){
		    subscribeFragment = new LectureLeftFragment();
        }
		// Added only on a fresh start; after recreation the fragment manager restores the fragment
		// it already holds, and adding again would stack a second copy.
		if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(
                R.id.frame_subscribe,subscribeFragment
        ).commit();
	}
	
	private void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.img_back:
				finish();
				break;
			default:
				break;
		}
	}
	
	private View.OnClickListener clickListener = (view) -> MySubscribeActivity.this.onViewClick(view);

	@Override
    public void onDestroy() {
        // Only hands off to the superclass.
        super.onDestroy();
    }
}
