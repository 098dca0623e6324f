package com.ha.mobi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager over a caller-supplied fragment list with matching page titles.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

		
		private ArrayList<Fragment> fragments;
		private String[] names;

		public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] names) {
			super(fm);
			this.fragments = fragments;
			this.names = names;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// names must have at least as many entries as fragments, or a title lookup throws.
			return names[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null for a missing list or out-of-range position instead of throwing.
			if (fragments == null) {
				return null;
			}
			
			if (fragments.size() > position) {
				return fragments.get(position);
			} else {
				return null;
			}
		}

		// A fragment that the system restored, as after a rotation, stands in the list for the new
		// one, so getItem returns the page that is shown.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (fragments != null && fragments.size() > position) fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			// Unlike getItem, this throws if fragments is null.
			return fragments.size();
		}
		
	}
