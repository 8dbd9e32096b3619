/*
 * Message center screen with a user tab and a system tab, each backed by a fragment in
 * frame_message. showDefaultFragment first takes back any fragments the manager restored, or adds
 * the user fragment, and it runs before the tab listeners are set. Tab clicks recolor the two
 * labels and call switchFragment, which hides the current fragment, adds or shows the chosen one
 * and keeps currentFragment in step.
 */
package vip.shishuo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import vip.shishuo.R;
import vip.shishuo.fragment.messagefragment.MessageSystemFragment;
import vip.shishuo.fragment.messagefragment.MessageUserFragment;
import vip.shishuo.view.ActionBarView;

/**
 * 消息中心
 */

public class MessageActivity extends AppCompatActivity {

    /**
     * Created lazily on the first click on its tab, or taken from the restored fragments after
     * recreation.
     */
    private MessageUserFragment userFragment;
    private MessageSystemFragment systemFragment;
    private Fragment currentFragment;

    public TextView userTab,systemTab;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.head_title);
        actionBarView.configure("消息中心", null, 0, -1, -1, backClickListener);

        userTab = (TextView) findViewById(R.id.user_view);
        systemTab = (TextView) findViewById(R.id.system_view);
        // Must run before any tab click, because it sets the currentFragment that switchFragment
        // hides.
        showDefaultFragment();

        userTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTab.setTextColor(Color.RED);
                systemTab.setTextColor(Color.BLACK);
                if (userFragment == null) {
                    userFragment = new MessageUserFragment();
                }
                switchFragment(currentFragment, userFragment);
            }
        });

        systemTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                systemTab.setTextColor(Color.RED);
                userTab.setTextColor(Color.BLACK);
                if (systemFragment == null) {
                    systemFragment = new MessageSystemFragment();
                }
                switchFragment(currentFragment, systemFragment);
            }
        });

    }

    private void switchFragment(Fragment from, Fragment to) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Clicking the tab already shown does nothing; the first visit adds the fragment, later
        // visits only hide and show, so each fragment's view survives.
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.frame_message, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    private void showDefaultFragment() {
        // Each restored fragment is bound to its field, and the one not hidden becomes current; if
        // several are visible, the last one in the list wins.
        for (Fragment restored : getSupportFragmentManager().getFragments()) { // after a recreation the manager brings its own back
            if (restored instanceof MessageUserFragment) userFragment = (MessageUserFragment) restored;
            if (restored instanceof MessageSystemFragment) systemFragment = (MessageSystemFragment) restored;
            if (!restored.isHidden()) currentFragment = restored;
        }
        if (userFragment == null) {
            userFragment = new MessageUserFragment();
        }
        if (currentFragment == null) {
            currentFragment = userFragment;
        }
        // A restored current fragment is already in the container, so adding it again would put a
        // second copy there.
        if (currentFragment.isAdded()) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.frame_message, currentFragment).commit();
    }

    /**
     * Only the back icon closes the screen; clicks from any other view id do nothing.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                default:
                    break;
            }
        }
    };
}
