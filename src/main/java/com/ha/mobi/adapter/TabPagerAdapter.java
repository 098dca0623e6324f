package com.ha.mobi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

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

		@Override
		public int getCount() {
			// Unlike getItem, this throws if fragments is null.
			return fragments.size();
		}
		
	}
