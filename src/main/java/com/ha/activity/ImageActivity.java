/*
 * Shows a list of image URLs in a swipeable pager, opened at a given page, and reports the page
 * last shown back to the caller. The three start overloads turn an array, a JSON array string or a
 * list into an ArrayList extra with a start position. From an Activity it launches for a result
 * with a fixed request code, and the caller passes its own ViewPager to the static
 * onActivityResult to follow the returned page. finish always sets RESULT_OK, adding the current
 * page when the pager exists.
 */
package com.ha.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.ha.R;
import com.ha.adapter.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageActivity extends Activity {
	public static final String TAG = "ImageActivity";
    /**
     * Shared by start and onActivityResult so results from this activity can be told apart from
     * others.
     */
    private static final int REQUEST_CODE_IMAGE_ACTIVITY = 42868;

	private ViewPager pager;
	private ArrayList<String> images;
	private ImagePagerAdapter adapter;

    public ImageActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent == null) {
            finish();
            return;
        }

        images = intent.getStringArrayListExtra("images");
        // An empty list finishes at once. pager is still null then, so the result carries no
        // position.
        if(images == null || images.size() == 0) {
            finish();
            return;
        }

		setContentView(R.layout.ha_sdk_activity_image);

		pager = (ViewPager)findViewById(R.id.imageViewPager);
		// Keeps one page on each side of the current one alive.
		pager.setOffscreenPageLimit(1);
		adapter = new ImagePagerAdapter(this);
		pager.setAdapter(adapter);

        for(String url : images) {
            adapter.add(url);
        }
        adapter.notifyDataSetChanged();

        // Defaults to the first image when no position was passed.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

    public static void start(Context context, String [] images, int position) {
        if(images == null || images.length == 0) {
            return;
        }
        // Copied into an ArrayList because the intent extra needs one.
        ArrayList<String> imageArrayList = new ArrayList<String>(Arrays.asList(images));
        start(context, imageArrayList, position);
    }

    public static void start(Context context, String json, int position) {
        if(TextUtils.isEmpty(json)) return;
        JSONArray jsonArray = null;
        // A malformed string leaves jsonArray null, and nothing is started.
        try { jsonArray = new JSONArray(json);
        } catch (JSONException e) {e.printStackTrace();}
        if(jsonArray == null) return;
        ArrayList<String> imageArrayList = new ArrayList<String>();
        for(int i = 0; i < jsonArray.length(); i++) {
            if(jsonArray.optString(i) == null) continue;
            imageArrayList.add(jsonArray.optString(i));
        }

        // An empty array reaches the list overload, which starts nothing.
        start(context, imageArrayList, position);
    }

    public static void start(Context context, ArrayList<String> images, int position) {
        if(context == null || images == null || images.size() == 0) return;

        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("position", position);
        // Only an Activity can receive a result. Any other Context needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        if(context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, REQUEST_CODE_IMAGE_ACTIVITY);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true whenever the request code matches and pager and data are present, even if no
     * position came back. It returns false otherwise, so the caller can keep dispatching.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, ViewPager viewPager) {
        if(requestCode != REQUEST_CODE_IMAGE_ACTIVITY) return false;

        if(viewPager == null) return false;
        if(data == null) return false;

        // -999 marks a missing position, for example when the activity finished before its pager
        // was built.
        int position =  data.getIntExtra("position", -999);
        if(position != -999) {
            viewPager.setCurrentItem(position);
        }
        return true;
    }

    @Override public void finish() {
        Intent resultData = new Intent();
        if(pager != null) resultData.putExtra("position", pager.getCurrentItem());
        setResult(RESULT_OK, resultData);
        super.finish();
    }
}
