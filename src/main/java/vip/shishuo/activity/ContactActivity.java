package vip.shishuo.activity;

import android.os.Bundle;

import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.view.ActionBarView;

/**
 * 联系我们: opened from the second image at the bottom of the home page.
 */
public class ContactActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ActionBarView titleBar = (ActionBarView) findViewById(R.id.head_title);
        titleBar.configure("联系我们", null, 0, -1, -1, v -> finish());
    }
}
