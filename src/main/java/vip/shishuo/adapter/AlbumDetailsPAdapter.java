/*
 * Serves a caller-supplied list of fragments to a ViewPager, one page per entry, and names the
 * tabs from a fixed array of three titles.
 */
package vip.shishuo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** 专辑详情中ViewPager的适配器 */
public class AlbumDetailsPAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public AlbumDetailsPAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/** The labels of TabLayout.setupWithViewPager (index.activity.AlbumActivity). */
	@Override
	public CharSequence getPageTitle(int position) {
		// Titles exist only for positions 0 to 2, and any higher position throws
		// ArrayIndexOutOfBoundsException.
		return new String[]{"详情", "节目", "评价"}[position];
	}

}
