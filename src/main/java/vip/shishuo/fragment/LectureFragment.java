/*
 * Hosts two lecture panes, subscribe and recommend, in one container, switches between them with a
 * radio group, and opens play history and downloads from two buttons. Each pane is added once
 * under a fixed tag and is afterwards only hidden and shown, so it keeps its state;
 * currentFragment tracks the visible one. After recreation, panes are looked up by tag in the
 * activity's fragment manager before showDefaultTab runs, so existing instances are reused rather
 * than added again.
 */
package vip.shishuo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import vip.shishuo.R;
import vip.shishuo.activity.MyDownloadActivity;
import vip.shishuo.my.activity.PlayHistoryActivity;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.fragment.lecturefragment.LectureLeftFragment;
import vip.shishuo.fragment.lecturefragment.LectureRightFragment;

public class LectureFragment extends BaseFragment {

    private RadioGroup toolsGroup;
    private ImageView downloadButton;
    private ImageView historyButton;
    private RadioButton recommendButton;
    private RadioButton subscribeButton;

    private LectureLeftFragment leftFragment;
    private LectureRightFragment rightFragment;
    /**
     * The pane now visible in frame_lecture, which switchFragment hides when another is chosen; it
     * is null until showDefaultTab sets it to the left pane.
     */
    private Fragment currentFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_main_lecture, container, false);

        // A non-null savedInstanceState means the activity's manager may still hold panes from
        // before, and finding them by the tags used when adding them keeps a second copy from
        // being added.
        if (savedInstanceState != null) {
            //Fragment的管理器
            FragmentManager manager = getActivity().getSupportFragmentManager();
            //使用这个管理器，根据Tag查找到相应的Fragment
            Fragment restoredLeft = manager.findFragmentByTag("LECTURE_LEFT_FRAGMENT_TAG");
            if (restoredLeft != null) {
                leftFragment = (LectureLeftFragment) restoredLeft;
            }

            Fragment restoredRight = manager.findFragmentByTag("LECTURE_RIGHT_FRAGMENT_TAG");
            if (restoredRight != null) {
                rightFragment = (LectureRightFragment) restoredRight;
            }
        }

        // Views must be bound before showDefaultTab, which sets the subscribe button's color.
        initViews(view);
        showDefaultTab();
        return view;
    }

    private void initViews(View view) {
        toolsGroup = view.findViewById(R.id.rg_lecture_Tools);
        subscribeButton = view.findViewById(R.id.rb_lecture_subscribe);
        recommendButton = view.findViewById(R.id.rb_lecture_recommend);
        toolsGroup.setOnCheckedChangeListener(checkListener);

        historyButton = view.findViewById(R.id.img_lecture_history);
        historyButton.setOnClickListener(clickListener);
        downloadButton = view.findViewById(R.id.img_lecture_download);
        downloadButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = v -> onToolClick(v);

    private void onToolClick(View v) {
        switch (v.getId()) {
            case R.id.img_lecture_history:
                openActivity(PlayHistoryActivity.class);
                break;
            case R.id.img_lecture_download:
                openActivity(MyDownloadActivity.class);
                break;
        }
    }

    /**
     * Each choice creates its pane lazily, switches to it, colors the selected button
     * colorPrimaryDark and colors the other white.
     */
    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_lecture_subscribe:
                    if (leftFragment == null) {
                        leftFragment = new LectureLeftFragment();
                    }
                    switchFragment(currentFragment, leftFragment, "LECTURE_LEFT_FRAGMENT_TAG");

                    subscribeButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    recommendButton.setTextColor(getResources().getColor(R.color.white));
                    break;
                case R.id.rb_lecture_recommend:
                    if (rightFragment == null) {
                        rightFragment = new LectureRightFragment();
                    }
                    switchFragment(currentFragment, rightFragment, "LECTURE_RIGHT_FRAGMENT_TAG");

                    recommendButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    subscribeButton.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }
    };

    /**
     * 设置默认显示状态
     */
    private void showDefaultTab() {

        // The subscribe pane is the default; currentFragment is set only when unset, so a pane
        // already chosen stays current.
        if (leftFragment == null) {
            leftFragment = new LectureLeftFragment();
        }
        if (currentFragment == null) {
            currentFragment = leftFragment;
        }

        subscribeButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        // The left pane is added only when not yet attached; after a restore it already is, and
        // the transaction commits with no operations.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (!leftFragment.isAdded()) {
            transaction.add(R.id.frame_lecture, leftFragment, "LECTURE_LEFT_FRAGMENT_TAG");
        }
        transaction.commit();
    }

    /**
     * 切换不同的fragment
     */
    private void switchFragment(Fragment fromFragment, Fragment nextFragment, String tag) {
        // Uses the activity's manager, the same one as showDefaultTab and the restore lookup, so
        // all tags resolve in one place.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        //判断currentFragment与nextFragment是否相等，如果相等则不做操作。
        if (currentFragment != nextFragment) {
            currentFragment = nextFragment;
            FragmentTransaction transaction = manager.beginTransaction();
            // The first time a pane is shown it is added with its tag while the old one is hidden;
            // later it is only shown, keeping its views and state.
            if (!nextFragment.isAdded()) {
                transaction.hide(fromFragment).add(R.id.frame_lecture, nextFragment, tag).commit();
            } else {
                transaction.hide(fromFragment).show(nextFragment).commit();
            }
        }
    }
}
