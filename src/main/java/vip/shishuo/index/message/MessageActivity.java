/*
 * Shows a two-tab message center. Tapping a tab recolors both tabs, swaps which indicator view is
 * visible and shows the matching fragment in frame_message. initFragments puts the user fragment
 * in first and records it as currentFragment. After that, each tab creates its fragment on first
 * use and passes it to switchFragment, which hides the current fragment and adds or shows the
 * target, so both fragments stay alive once created.
 */
package vip.shishuo.index.message;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import vip.shishuo.base.BaseActivity;
import vip.shishuo.fragment.messagefragment.MessageSystemFragment;
import vip.shishuo.fragment.messagefragment.MessageUserFragment;

import vip.shishuo.R;
import vip.shishuo.view.ActionBarView;

public class MessageActivity extends BaseActivity {

    private View.OnClickListener titleClickListener = view -> MessageActivity.this.onBackClick(view);

    public TextView userView;

    public TextView systemView;

    private MessageUserFragment userFragment;

    private MessageSystemFragment systemFragment;

    /**
     * The fragment now showing. switchFragment compares against it, so tapping the tab that is
     * already selected does nothing.
     */
    private Fragment currentFragment;

    private View messageLeft;

    private View messageRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // 标题初始化
        ((ActionBarView) findViewById(R.id.head_title)).configure("消息中心", null, 0, -1,
                -1, titleClickListener);

        initViews();

    }

    /**
     * <p>
     * Description:初始化视图
     * </p>
     */
    private void initViews() {
        userView = (TextView) findViewById(R.id.user_view);
        systemView = (TextView) findViewById(R.id.system_view);

        messageLeft = findViewById(R.id.message_left);
        messageRight = findViewById(R.id.message_right);

        // Sets currentFragment before the tab listeners exist, because switchFragment always hides
        // whatever currentFragment holds.
        initFragments();

        userView.setOnClickListener(view -> onUserTabClick(view));

        systemView.setOnClickListener(view -> onSystemTabClick(view));
    }

    private void onUserTabClick(View view) {

        userView.setTextColor(Color.BLACK);
        systemView.setTextColor(Color.GRAY);

        messageLeft.setVisibility(View.VISIBLE);
        messageRight.setVisibility(View.INVISIBLE);

        if (userFragment == null) {
            userFragment = new MessageUserFragment();
        }

        switchFragment(currentFragment, userFragment);
    }

    private void onSystemTabClick(View view) {
        systemView.setTextColor(Color.BLACK);
        userView.setTextColor(Color.GRAY);
        messageLeft.setVisibility(View.INVISIBLE);
        messageRight.setVisibility(View.VISIBLE);
        if (systemFragment == null) {
            systemFragment = new MessageSystemFragment();
        }

        switchFragment(currentFragment, systemFragment);
    }

    private void switchFragment(Fragment fromFragment, Fragment toFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Example: at start the user fragment is current. Tapping the system tab hides it and adds
        // the new system fragment. Tapping user again only hides and shows, because the user
        // fragment is already added.
        if (currentFragment != toFragment) {
            currentFragment = toFragment;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!toFragment.isAdded()) { // 先判断是否被add过
                transaction.hide(fromFragment)
                        .add(R.id.frame_message, toFragment).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(fromFragment).show(toFragment) // 隐藏当前的fragment，显示下一个
                        .commit();
            }
        }
    }

    /**
     * <p>
     * Description: 初始化Fragment
     * </p>
     */
    private void initFragments() {
        if (userFragment == null) {
            userFragment = new MessageUserFragment();
        }
        if (currentFragment == null) {
            currentFragment = userFragment;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // replace rather than add clears anything the container already holds, so the user
        // fragment is the only one shown at start.
        transaction.replace(R.id.frame_message, currentFragment).commit();

    }

    private void onBackClick(View view) {
        // Closes the screen only for a click on img_back; any other view id is ignored.
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }
}
