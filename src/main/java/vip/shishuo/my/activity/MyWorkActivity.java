/*
 * Shows the works page: after inflating the layout and the title bar it makes the no-album layout
 * visible, and the title bar's back button closes the page.
 */
package vip.shishuo.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import vip.shishuo.base.BaseActivity;

import vip.shishuo.R;
import vip.shishuo.view.ActionBarView;

/**
 * 我的作品
 */
public class MyWorkActivity extends BaseActivity {
    private LinearLayout noAlbumLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        // initViews must run first so that noAlbumLayout is found before it is made visible; it is
        // shown whatever the user's data, since nothing here loads albums.
        initViews();

        /**直接显示无专辑界面**/
        noAlbumLayout.setVisibility(View.VISIBLE);

    }

    private void initViews() {
        ActionBarView bar = (ActionBarView) findViewById(R.id.my_work_title);
        bar.configure(getResources().getString(R.string.my_works),null,0,-1,-1,clickListener);
        noAlbumLayout = (LinearLayout) findViewById(R.id.ll_no_my_album);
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

    private View.OnClickListener clickListener = (view) -> onViewClick(view);
}
