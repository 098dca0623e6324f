/*
 * Loads banner descriptions from the SDK's banner config, parses their JSON into BannerData
 * records and shows them in image views through Glide. loadBannerList keeps each type's raw JSON
 * list in a static Hashtable. It fetches on a background AsyncTask only while that type's entry
 * has no JSON, then hands the cached or fresh entry to a listener on the UI thread. showTopBanner
 * builds on this: it hides the TopBanner, waits for the list, picks one random item and lets
 * setImageViewByBannerData load it, resize the layout and wire a click handler. showSingleBanner
 * fetches one banner's JSON in the background and feeds it to the same image path.
 * clearBannerTable drops the cache, so later loads fetch again.
 */
package com.ha.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ha.HungryAppSdk;
import com.ha.view.ProgressWheel;
import com.ha.view.ScalableLayout;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerManager {
	private static final String TAG = "BannerManager";

    public static final String TYPE_INTRO = "intro";
    public static final String TYPE_CLOSE = "close";


    /**
     * Called on the UI thread; bannerViewData is null when the background fetch returned null.
     */
    public interface OnLoadBannerCompleteListener {
        void onLoadBannerCompleted(BannerViewData bannerViewData, String type);
    }

    public static class BannerData {

        public String idx;
        public String image;
        public String url;
        public int dividerHeight;
        public String divider;
        public String subTitle;
        public String subTitleIcon;
        public String background;

        /**
         * Returns null for null or empty text. If the text is not a JSON object, it returns a
         * BannerData whose String fields stay null and whose dividerHeight is 0. Missing keys
         * become "" or 0.
         */
        public static BannerData valueOf(String data) {
            BannerData bannerData = new BannerData();
            if (TextUtils.isEmpty(data)) return null;

            JSONObject item = null;
            try { item = new JSONObject(data); } catch (JSONException e) { e.printStackTrace(); }
            if (item == null) return bannerData;

            bannerData.idx = item.optString("idx", "");

            // The image comes from the first non-empty key among img, img_url, image and
            // banner_img. For example, {"img":"","img_url":"a.png"} yields "a.png" because the
            // empty img is passed over.
            bannerData.image = item.optString("img", "");
            if (TextUtils.isEmpty(bannerData.image)) bannerData.image = item.optString("img_url", "");
            if (TextUtils.isEmpty(bannerData.image)) bannerData.image = item.optString("image", "");
            if (TextUtils.isEmpty(bannerData.image)) bannerData.image = item.optString("banner_img", "");

            // The URL uses the same fallback over url, event_url and link, ending as "" when all
            // are absent.
            bannerData.url = item.optString("url", "");
            if (TextUtils.isEmpty(bannerData.url)) bannerData.url = item.optString("event_url", "");
            if (TextUtils.isEmpty(bannerData.url)) bannerData.url = item.optString("link", "");

            bannerData.subTitleIcon = item.optString("sub_title_icon", "");
            bannerData.subTitle = item.optString("sub_title", "");
            bannerData.divider = item.optString("divider", "");
            bannerData.dividerHeight = item.optInt("divider_height", 0);
            bannerData.background = item.optString("background", "");
            return bannerData;
        }

        /**
         * Returns null for empty input and an empty list when the text is not a JSON array. Each
         * element goes through optString and valueOf. For example, ["", {"img":"a"}] yields one
         * item, because the empty element makes valueOf return null and is skipped at the null
         * check below.
         */
        public static ArrayList<BannerData> listOf(String data) {
            ArrayList<BannerData> bannerDataList = new ArrayList<>();
            if (TextUtils.isEmpty(data)) return null;

            JSONArray bannerArray = null;
            try {
                bannerArray = new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (bannerArray == null) return bannerDataList;

            for (int i = 0; i < bannerArray.length(); i++) {
                if (bannerArray.optString(i) != null) {
                    BannerData bannerData = BannerData.valueOf(bannerArray.optString(i));
                    if (bannerData != null) {
                        bannerDataList.add(bannerData);
                    }
                }
            }
            return bannerDataList;
        }
    }

    /**
     * Same as the full overload, with no progress view and no extra listener.
     */
    public static void setImageViewByBannerData(ImageView imageView, BannerData item, String type) {
        setImageViewByBannerData(imageView, item, type, null);
    }

    public static void setImageViewByBannerData(ImageView imageView, BannerData item, String type, View progressView) {
        setImageViewByBannerData(imageView, item, type, progressView, null);
    }

    /**
     * Does nothing when the view cannot take posted work or the item has no image. The progress
     * view is shown until Glide reports either outcome. The caller's listener is told first, and
     * its return value is ignored. On success the drawable is set here, and a click handler is
     * added only when the item has a URL.
     */
    public static void setImageViewByBannerData(ImageView imageView, BannerData item, String type, View progressView, RequestListener<Drawable> listener) {
        if (!HaUtil.canPostExecute(imageView)) return;
        if (item == null || TextUtils.isEmpty(item.image)) return;
        if (progressView != null) progressView.setVisibility(View.VISIBLE);
        Context context = imageView.getContext();

        HaLog.d(item.image);
        Glide.with(context).load(item.image).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadFailed(e, model, target, isFirstResource);
                }
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) {
                    listener.onResourceReady(resource, model, target, dataSource, isFirstResource);
                }
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                // Set directly, because returning true below tells Glide the resource was handled
                // and it will then not put it into the target itself.
                imageView.setImageDrawable(resource);
                if (!TextUtils.isEmpty(item.url)) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(item.url)) return;
                            // The banner config gets the click first; only when it returns false
                            // is the URL opened.
                            if (HungryAppSdk.config.getBannerConfig().clickBanner(context, type, item)) return;

                            HaUtil.open(context, item.url);
                        }
                    });

                    ViewUtil.setClickEffect(imageView);
                    return true;
                }
                // With no URL, Glide is left to deliver the same drawable to the image view as
                // usual.
                return false;
            }
        }).into(imageView);

    }

	/**
	 * Cache entry for one banner type: the raw JSON list text and the first view that showed it.
	 */
	public static class BannerViewData {
		public String bannerJson;
		public View bannerView;

		public BannerViewData() {
			this(null, null);
		}

		public BannerViewData(String json) {
			this(json, null);
		}

		public BannerViewData(String json, View view) {
			bannerJson = json;
			bannerView = view;
		}

	}
    
    /**
     * Makes sure the type has an entry, then either reuses its JSON or fetches it. Until a fetch
     * completes the entry's JSON stays empty, so calls made meanwhile each start their own fetch.
     * A fetched empty string is stored but still counts as empty, so the next call fetches again.
     */
    public static void loadBannerList(final Context context, final String type, final OnLoadBannerCompleteListener onLoadBannerCompleteListener) {
        if (!HaUtil.canPostExecute(context)) return;
        if (TextUtils.isEmpty(type)) return;

		if (bannerTable == null) bannerTable = new Hashtable<>();
		if (bannerTable.containsKey(type) == false) {
			putBannerViewData(type, new BannerViewData());
		}

		final BannerViewData bannerViewData_ = getBannerViewData(type);
		if (TextUtils.isEmpty(bannerViewData_.bannerJson)) {
			AsyncTask task = new AsyncTask<Object, Void, String>() {
				@Override
				protected String doInBackground(Object ... paramses) {
					return HungryAppSdk.config.getBannerConfig().getBannerListJson(context, type);
				}

				@Override
				protected void onPostExecute(final String bannerJson) {
					super.onPostExecute(bannerJson);
					// context의 상태에 따라 필요없는 반환값이 들어올 수도 있다.
					if (!HaUtil.canPostExecute(context)) return;

					// A null table means clearBannerTable ran during the fetch; the result is
					// dropped and the listener is not called.
					if (bannerTable == null) return;

					BannerViewData bannerViewData = null;
					// A null result leaves the old entry in place. A non-null one replaces the
					// entry with a new object whose bannerView is null.
					if (bannerJson != null) {
						bannerViewData = new BannerViewData(bannerJson);
						putBannerViewData(type, bannerViewData);
					}

					final BannerViewData fResultData = bannerViewData;
					HaUtil.runOnUiThread(context, new Runnable() {
						@Override
						public void run() {
							onLoadBannerCompleteListener.onLoadBannerCompleted(fResultData, type);
						}
					});
				}
			};
			HaUtil.parallelExecuteAsyncTask(task);

			return;
		}

		// Cached path: the listener receives the very object stored in the table, including any
		// bannerView recorded earlier.
		HaUtil.runOnUiThread(context, new Runnable() {
			@Override
			public void run() {
				onLoadBannerCompleteListener.onLoadBannerCompleted(bannerViewData_, type);
			}
		});

		return;
	}

    //-------------------------------
    // 밴너 데이터 테이블
    private static Hashtable<String, BannerViewData> bannerTable = null;
    /**
     * The table is created lazily by every accessor, because clearBannerTable resets it to null.
     */
    private static void putBannerViewData(String type, BannerViewData bannerViewData) {
    	if (bannerTable == null) bannerTable = new Hashtable<>();
        bannerTable.put(type, bannerViewData);
	}
	
	private static BannerViewData getBannerViewData(String type) {
		if (bannerTable == null) bannerTable = new Hashtable<>();
        return bannerTable.get(type);
	}
	
	/**
	 * Drops every cached type at once; fetches still running then discard their results.
	 */
	public static void clearBannerTable() {
		if (bannerTable == null) return;
		bannerTable = null;
	}

	@SuppressWarnings("unused")
	private static void removeBannerViewData(String type) {
		if (bannerTable == null) return;
        if (bannerTable.containsKey(type) == false) return;
        bannerTable.remove(type);
	}
    //-------------------------------

    // Config의 getBannerJson은 백그라운드에서 호출한다.
    public static AsyncTask showSingleBanner(final String type, final ImageView imageView, final View progressView) {
        // Returns null without starting anything when the type is empty or the view cannot take
        // work; otherwise it returns the started task.
        if (TextUtils.isEmpty(type)) return null;
        if (!HaUtil.canPostExecute(imageView)) return null;

        final Context context = imageView.getContext();
        if (progressView != null) progressView.setVisibility(View.VISIBLE);

        AsyncTask task = new AsyncTask<Object, Void, BannerData>() {
            @Override
            protected BannerData doInBackground(Object ... paramses) {
                // A null or empty JSON from the config gives a null item, and onPostExecute then
                // returns early.
                BannerData result = BannerData.valueOf(HungryAppSdk.config.getBannerConfig().getBannerJson(context, type));
                return result;
            }

            @Override
            protected void onPostExecute(BannerData item) {
                if (item == null) return;

                if (TextUtils.isEmpty(type)) return;
                // The view may have become unusable while the fetch ran, so it is checked again
                // before loading.
                if (!HaUtil.canPostExecute(imageView)) return;

                BannerManager.setImageViewByBannerData(imageView, item, type, progressView);
            }
        };
        HaUtil.parallelExecuteAsyncTask(task);
        return task;
	}


	//
    // ha_sdk_view_top_banner 레이아웃을 사용하는 상단 배너 뷰
	//
	public static class TopBanner extends ViewUtil.BaseListExtraView {

		public ImageView banner;
        public View loadingView;

		public TopBanner(Context context) {
			super(context);
		}

		@Override
        protected void onCreate() {
			// The layout must hold a ProgressWheel under the progress id, since it is cast here
			// and tinted with the SDK theme color.
			container = findViewById(com.ha.R.id.ha_top_banner_root_view);
			banner = (ImageView) findViewById(com.ha.R.id.ha_top_banner_image);
			loadingView = findViewById(com.ha.R.id.ha_top_banner_progress);
			((ProgressWheel)loadingView).setBarColor(HungryAppSdk.sThemeColor);
		}

		@Override
		public void setVisible(boolean visible) {
			// Hiding collapses the scale to 720 by 0. Showing without a drawable reserves a 720 by
			// 250 placeholder; otherwise the drawable's pixel size is used, so a 1080 by 360 image
			// gives a 3:1 area.
			if (visible == false) {
                loadingView.setVisibility(View.GONE);
                adjustSize(720, 0);
			} else {
				Drawable drawable = banner.getDrawable();
				if (drawable == null) {
                    adjustSize(720, 250);
				} else{
					adjustSize(drawable);
				}
			}
			super.setVisible(visible);
		}

		@Override
		protected int getLayoutResId() {
			return com.ha.R.layout.ha_sdk_view_top_banner;
		}

		@Override
		protected int getContainerResId() {
			return com.ha.R.id.ha_top_banner_container;
		}
		
		/**
		 * Converted to a bitmap to read its pixel size. A null drawable is logged and leaves the
		 * size unchanged.
		 */
		public void adjustSize(final Drawable resource) {
            if (resource == null) {
                HaLog.e("resource == null");
                return;
            }
            Bitmap bitmap = ViewUtil.toBitmap(resource);
			adjustSize(bitmap.getWidth(), bitmap.getHeight());
        }

        /**
         * The banner's parent must be a ScalableLayout. The banner is then moved to fill the new
         * scale area, read back from the layout, and layout is requested so the change takes
         * effect.
         */
        private void adjustSize(float width, float height) {
            ScalableLayout parentScalableLayout = (ScalableLayout) banner.getParent();
            parentScalableLayout.setScaleWidth(width);
            parentScalableLayout.setScaleHeight(height);
            parentScalableLayout.moveChildView(banner, 0, 0, parentScalableLayout.getScaleWidth(), parentScalableLayout.getScaleHeight());
            parentScalableLayout.invalidate();
            parentScalableLayout.requestLayout();
        }
        
	}

    /**
     * Hides the banner first, so nothing from an earlier type shows while the list loads. The
     * cache entry is prepared here as loadBannerList also does.
     */
    public static void showTopBanner(final String type, final TopBanner topBanner) {
        if (topBanner == null || TextUtils.isEmpty(type)) return;
		if (!HaUtil.canPostExecute(topBanner.rootView)) return;

		topBanner.setVisible(false);

		if (bannerTable == null) bannerTable = new Hashtable<String, BannerManager.BannerViewData>();
		if (bannerTable.containsKey(type) == false) {
			bannerTable.put(type, new BannerManager.BannerViewData());
		}
		
		Context context = topBanner.rootView.getContext();
		BannerManager.loadBannerList(context, type, (bannerViewData, type1) -> {
            showTopBannerByJson(bannerViewData, type1, topBanner);
        });
	}

    private static void showTopBannerByJson(BannerViewData bannerViewData, String type, final TopBanner topBanner) {
        // No JSON, whether from a failed fetch or an empty entry, hides the banner.
        if (bannerViewData == null || TextUtils.isEmpty(bannerViewData.bannerJson)) {
            HaLog.e("bannerViewData == null || TextUtils.isEmpty(bannerViewData.bannerJson)");
            topBanner.setVisible(false);
            return;
        }

        ArrayList<BannerData> list = BannerData.listOf(bannerViewData.bannerJson);
        if (list == null || list.size() == 0) {
            HaLog.e("list == null || list.size() == 0");
            topBanner.setVisible(false);
            return;
        }

        // Shuffling and taking index 0 picks one item at random, so each call may show a different
        // banner.
        list = HaUtil.shuffleArrayList(list);
        BannerData item = list.get(0); // 랜덤으로 하나만 선택한다.

        // The first view to show a type is remembered in the cache entry while it is attached;
        // later views keep that first reference until it is detached from its window.
        if (bannerViewData.bannerView == null) {
            bannerViewData.bannerView = topBanner.rootView;
            bannerTable.put(type, bannerViewData);
            // Registered only when the entry had no view. It refills the slot on reattach if it is
            // empty and clears it when the remembered view detaches.
            topBanner.rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (bannerViewData.bannerView == null) bannerViewData.bannerView = v;
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (bannerViewData.bannerView == v) bannerViewData.bannerView = null;
                }
            });
        }

        // Shown before the image arrives: it uses the size of any drawable still held by the
        // banner, or the 720 by 250 placeholder while the progress wheel runs.
        topBanner.setVisible(true);

        // Kept invisible until the new image has resized the layout; the delayed post below
        // reveals it 50 ms after the resize.
        topBanner.banner.setVisibility(View.INVISIBLE);
        setImageViewByBannerData(topBanner.banner, item, type, topBanner.loadingView, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                HaLog.e();
                // A failed load hides the whole banner, progress view included.
                topBanner.setVisible(false);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Resizes to the loaded image. The false return is ignored by the wrapping
                // listener, which sets the drawable itself.
                topBanner.adjustSize(resource);
                new Handler().postDelayed(() -> topBanner.banner.setVisibility(View.VISIBLE), 50);
                return false;
            }
        });


        // Glide가 Drawable을 나중에 출력하므로, 크기가 다시 조정되도록
        // rootView와 container의 레이아웃을 다시 그리게 한다.
        if (topBanner != null && topBanner.rootView != null) {
            topBanner.rootView.requestLayout();
            topBanner.rootView.invalidate();
            if (topBanner.container != null) {
                topBanner.container.invalidate();
                topBanner.container.requestLayout();
            }
        }
	}
	
}
