/*
 * Runs a redemption center screen with two tabs, each backed by a fragment in the frame_dhm
 * container. onCreate adds the album fragment as the first one shown; a tab click restyles both
 * tabs and their indicators, then calls switchFragment. switchFragment hides the current fragment
 * and either adds the target or shows it again, and currentFragment records which one is visible.
 * Fragments are created on first use and reused afterwards.
 */
package vip.shishuo.index.dhm;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import unnamed.AlbumFragment;
import unnamed.VipFragment;

import vip.shishuo.R;
import vip.shishuo.view.ActionBarView;

/**
 * 兑换码页
 *
 */
public class DhmActivity extends AppCompatActivity {
    public TextView albumTab;
    public TextView vipTab;

    private View leftIndicator;
    private View rightIndicator;

    private AlbumFragment albumFragment;// 专辑碎片
    private VipFragment vipFragment;// vip专辑碎片
    private Fragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dhm);
        ActionBarView titlebar = findViewById(R.id.head_title);
        titlebar.configure("兑换中心", null, 0, -1, -1, titleClickListener);

        albumTab = findViewById(R.id.dhm_album_view);
        vipTab = findViewById(R.id.dhm_vip_view);

        leftIndicator = findViewById(R.id.dhm_left);
        rightIndicator = findViewById(R.id.dhm_right);

        initFragment();
        albumTab.setOnClickListener(v -> showAlbumTab(v));
        vipTab.setOnClickListener(v -> showVipTab(v));
    }

    private void showAlbumTab(View view) {
        albumTab.setTextColor(Color.BLACK);
        vipTab.setTextColor(Color.GRAY);
        leftIndicator.setVisibility(View.VISIBLE);
        rightIndicator.setVisibility(View.INVISIBLE);
        // Normally already created by initFragment; the check covers the case where it is not.
        if (albumFragment == null) {
            albumFragment = new AlbumFragment();
        }
        switchFragment(currentFragment, albumFragment);
    }

    private void showVipTab(View view) {
        vipTab.setTextColor(Color.BLACK);
        albumTab.setTextColor(Color.GRAY);
        leftIndicator.setVisibility(View.INVISIBLE);
        rightIndicator.setVisibility(View.VISIBLE);
        if (vipFragment == null) {
            vipFragment = new VipFragment();
        }
        switchFragment(currentFragment, vipFragment);
    }

    /**
     * Does nothing when the target is already current. Otherwise fromFragment is hidden, and the
     * target is added on its first show or shown again later; currentFragment is updated before
     * the transaction.
     */
    private void switchFragment(Fragment fromFragment, Fragment toFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (currentFragment != toFragment) {
            currentFragment = toFragment;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!toFragment.isAdded()) {
                // 先隐藏当前Fragment, 再添加toFragment
                transaction.hide(fromFragment).add(R.id.frame_dhm, toFragment).commit();
            } else {
                transaction.hide(fromFragment).show(toFragment).commit();
            }
        }
    }

    // 初始化碎片
    private void initFragment() {
        // Adds the initial fragment without hiding anything, because the container is still empty
        // at this point.
        if (albumFragment == null) {
            albumFragment = new AlbumFragment();
        }
        if (currentFragment == null) {
            currentFragment = albumFragment;
        }

        getSupportFragmentManager().beginTransaction().add(R.id.frame_dhm, currentFragment)
                .commit();
    }

    /**
     * Handles title bar clicks; only the img_back id closes the screen, and other ids are ignored.
     */
    private View.OnClickListener titleClickListener = view -> onBackClick(view);

    private void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                DhmActivity.this.finish();
                break;
            default:
                break;
        }
    }

}
