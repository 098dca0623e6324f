/*
 * Pages a list of BannerData, using each entry's img_url as the image path appended to a fixed
 * host prefix.
 */
package com.ha.mobi.adapter;

import android.content.Context;

import com.ha.mobi.data.BannerData;

import java.util.ArrayList;

public class TopBannerPagerAdapter extends ImagePagerAdapter<BannerData> {
	private static final String TAG = "TopBannerPagerAdapter";
	public TopBannerPagerAdapter(Context context, ArrayList<BannerData> dataList) {
		super(context, dataList);
	}

	@Override
	protected String getImageUrl(int position) {
		BannerData data = getItem(position);
		return data.img_url;
	}

	@Override
	protected String getDefaultImagePath() {
		return "http://appdata.sample-cdn.example/";
	}
}
