/*
 * Builds the find tab as two child fragments in one frame, showing the paid list first and the
 * free list when the radio group switches to it. Existing children are looked up by tag first, so
 * after a re-creation the manager's own instances are reused instead of being added twice.
 * currentFragment tracks the visible child, and switchFragment hides it and then shows or adds the
 * next one.
 */
package vip.shishuo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import vip.shishuo.R;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.fragment.findfragment.FindFreeFragment;
import vip.shishuo.fragment.findfragment.FindPayFragment;

/**
 * The find tab: the paid albums (left page, shown first) and the free ones (right page), toggled by
 * a radio group and swapped by hide/show in this fragment's own manager.
 */
public class FindFragment extends BaseFragment {

    private Fragment payFragment;
    private Fragment freeFragment;
    private Fragment currentFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_main_find, container, false);
        FragmentManager manager = getChildFragmentManager();
        payFragment = manager.findFragmentByTag("FIND_PAY_FRAGMENT_TAG");
        freeFragment = manager.findFragmentByTag("FIND_FREE_FRAGMENT_TAG");
        // Added only when the manager has no paid child yet.
        if (payFragment == null) {
            payFragment = new FindPayFragment();
            manager.beginTransaction().add(R.id.frame_find, payFragment, "FIND_PAY_FRAGMENT_TAG").commit();
        }
        // The paid list counts as visible at the start, matching the first page shown.
        currentFragment = payFragment;
        ((RadioGroup) view.findViewById(R.id.rg_find_tools)).setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_find_pay) {
                switchFragment(payFragment, "FIND_PAY_FRAGMENT_TAG");
            } else {
                // The free list is created only the first time it is chosen, unless a tagged
                // instance was already found.
                if (freeFragment == null) {
                    freeFragment = new FindFreeFragment();
                }
                switchFragment(freeFragment, "FIND_FREE_FRAGMENT_TAG");
            }
        });
        return view;
    }

    private void switchFragment(Fragment nextFragment, String tag) {
        // Choosing the page that is already visible does nothing.
        if (currentFragment != nextFragment) {
            // A child already in the manager is just shown; a new one is added under its tag so
            // the lookup in onCreateView can find it later.
            if (nextFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().hide(currentFragment).show(nextFragment).commit();
            } else {
                getChildFragmentManager().beginTransaction().hide(currentFragment).add(R.id.frame_find, nextFragment, tag).commit();
            }
            currentFragment = nextFragment;
        }
    }
}
