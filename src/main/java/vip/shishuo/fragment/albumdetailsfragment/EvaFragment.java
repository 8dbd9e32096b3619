package vip.shishuo.fragment.albumdetailsfragment;

import vip.shishuo.base.BaseFragment;

/** PLACEHOLDER (Album owns it). */
public class EvaFragment extends BaseFragment {
    public static EvaFragment newInstance(String albumId, String goodId) {
        return new EvaFragment();
    }
}
