/*
 * Supplies ImagePagerAdapter with plain string entries, each used directly as the image path
 * appended to a fixed host prefix.
 */
package com.ha.mobi.adapter;

import android.content.Context;

import java.util.ArrayList;

public class GameInfoPagerAdapter extends ImagePagerAdapter<String> {

	public GameInfoPagerAdapter(Context context, ArrayList<String> dataList) {
		super(context, dataList);
	}

	@Override
	protected String getImageUrl(int position) {
		return (String) getItem(position);
	}

	@Override
	protected String getDefaultImagePath() {
		return "http://appdata.sample-cdn.example/event/mobi/";
	}

}
