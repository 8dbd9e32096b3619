/*
 * Shows the user's profile screen; the title bar's back control closes it and the nickname row
 * opens UpdateNickNameActivity.
 */
package vip.shishuo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import vip.shishuo.R;
import vip.shishuo.base.BaseActivity;
import vip.shishuo.view.ActionBarView;

public class MyInformationActivity extends BaseActivity {

    @Override
    public void setStatusBarView(View statusBar) {
        statusBar.setBackgroundColor(this.getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);
        initViews();
    }

    /**
     * 初始化控件
     * */
    private void initViews() {

        ActionBarView titleBar=findViewById(R.id.head_title);
        titleBar.configure("我的资料",null,0,-1,-1,clickListener);
        TextView updateNickNameView=findViewById(R.id.txt_update_nickname);
        // This row shares clickListener with the title bar; the listener tells the two apart by
        // view id.
        updateNickNameView.setOnClickListener(clickListener);
    }

    /**
     * Dispatches on view id: img_back finishes the screen and txt_update_nickname opens the
     * nickname editor; any other id is ignored.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int id = view.getId();
            if (id == R.id.img_back) {
                finish();
            } else if (id == R.id.txt_update_nickname) {
                openActivity(UpdateNickNameActivity.class);
            }
        }
    };
}
