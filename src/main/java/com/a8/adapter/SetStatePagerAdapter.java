/*
 * Feeds two fixed state-setting pages to a ViewPager, creating each fragment on its first request
 * and returning the same instance afterwards.
 */
package com.a8.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.a8.view.SetStatePager1Fragment;
import com.a8.view.SetStatePager2Fragment;

public class SetStatePagerAdapter extends FragmentPagerAdapter {

	private SetStatePager1Fragment pager1Fragment;
	private SetStatePager2Fragment pager2Fragment;

	public SetStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 is the first page; any other position, with getCount fixed at two, is the
		// second.
		if (position == 0) {
			if (pager1Fragment == null) {
				pager1Fragment = new SetStatePager1Fragment();
			}
			return pager1Fragment;
		} else {
			if (pager2Fragment == null) {
				pager2Fragment = new SetStatePager2Fragment();
			}
			return pager2Fragment;
		}
	}

	@Override
	public int getCount() {
		return 2;
	}

}
