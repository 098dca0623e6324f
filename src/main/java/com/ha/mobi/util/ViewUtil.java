/*
 * Collects static Android view helpers. They size a list to the full height of its rows, and turn
 * a string into a Drawable from a URL, a '#' color or a drawable resource name. They parse HTML
 * into Spanned text whose inline images load asynchronously into placeholders. They attach a touch
 * listener that tints a view's drawable while pressed, and convert sizes against the screen.
 * Display width and height are read once into static fields shared by the scale and display
 * getters, and asynchronous loaders hand their result back through OnLoadedDrawableListener.
 */
package com.ha.mobi.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ha.mobi.customview.ScalableLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.concurrent.ExecutionException;

public class ViewUtil {

	private static final boolean DEBUG = false;
	private static final String TAG = "ViewUtil";

	/**
	 * List의 높이를 그대로 적용시킵니다.
	 * 
	 * 1. 스크롤 되지 않고 표시됩니다.
	 * 
	 * @param listView
	 */
	public static void adjustListViewHeight(final AbsListView listView) {
		// Starts the self-rescheduling chain at count zero.
		adjustListViewHeight(listView, 0);
	}

	/**
	 * Re-measures 50 ms later and then schedules itself again, so the height keeps following rows
	 * whose sizes settle after later layout passes. The chain stops after 20 passes (callCount 0
	 * through 19), about one second, or at once for a null view. Layout params are written only
	 * when the height differs, so passes where nothing changed cause no relayout.
	 */
	private static void adjustListViewHeight(final AbsListView listView, final int callCount) {
		if (listView == null || callCount >= 20)
			return;

		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				ViewGroup.LayoutParams lp = listView.getLayoutParams();

				int height = getListViewHeight(listView);
				Log.e("", "adjustListViewHeight => " + lp.height + ":" + height);
				if (lp.height != height) {
					lp.height = getListViewHeight(listView);
					listView.setLayoutParams(lp);
					listView.requestLayout();
				}

				adjustListViewHeight(listView, callCount + 1);
			}
		}, 50);
	}

	/**
	 * Sums the measured heights of the first itemCount rows. Each row is built fresh from the
	 * adapter with no recycled view, then measured at exactly the list's measured width and an
	 * unspecified height, so it reports its natural height. itemCount is clamped to the adapter
	 * count; e.g. 10 requested with 4 in the adapter measures 4. The list must already have been
	 * measured and must have an adapter.
	 */
	public static int getListViewHeight(AbsListView listView, int itemCount) {

		Log.e(TAG, "getListHeight");
		ListAdapter mAdapter = listView.getAdapter();
		int totalHeight = 0;
		int listWidth = listView.getMeasuredWidth();
		itemCount = mAdapter.getCount() < itemCount ? mAdapter.getCount() : itemCount;

		for (int i = 0; i < itemCount; i++) {
			View mView = mAdapter.getView(i, null, listView);
			mView.measure(
					View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight();
		}

		if (listView instanceof ListView && itemCount > 0) {
			// Dividers lie only between rows, so n rows have n-1 of them; with 0 rows none is
			// added.
			totalHeight += ((ListView) listView).getDividerHeight() * (itemCount - 1);
		}

		return totalHeight;
	}

	/**
	 * Measures every row the adapter currently holds.
	 */
	public static int getListViewHeight(AbsListView listView) {
		ListAdapter mAdapter = listView.getAdapter();
		return getListViewHeight(listView, mAdapter.getCount());
	}

	/**
	 * 백그라운드 스레드에서 호출하여 Drawable 을 가져옵니다.
	 * 
	 * @param context
	 * @param imageResourceId
	 * @return
	 */
	public static Drawable getDrawableByStringInBackground(final Context context,
			final String imageResourceId) {
		// Blocks the calling thread while Glide waits for an http image, so it must run off the
		// main thread. Checks run in order: URL, then a leading '#' parsed as a color, then a
		// drawable resource name in the app package. A failed URL load falls through to the later
		// checks instead of returning.
		if (TextUtils.isEmpty(imageResourceId))
			return null;

		if (imageResourceId.startsWith("http")) {
			try {
				return Glide.with(context).load(imageResourceId).into(10000, 10000).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}

		if (imageResourceId.startsWith("#")) {
			ShapeDrawable rect = new ShapeDrawable();
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
			// malformed '#' value surfaces as an exception, not as null.
			rect.getPaint().setColor(Color.parseColor(imageResourceId));
			return rect;
		}

		// getIdentifier reports an unknown name as 0, which becomes a null result.
		int id = context.getResources().getIdentifier("@drawable/" + imageResourceId, "drawable",
				context.getPackageName());
		
		return id == 0 ? null : ContextCompat.getDrawable(context, id);
	}

	/**
	 * Callback for the asynchronous loaders; receives null when nothing could be loaded.
	 */
	public interface OnLoadedDrawableListener {
		void onLoadedDrawable(Drawable drawable);
	}

	public static void getDrawableByString(final Context context, final String imageResourceId,
			final OnLoadedDrawableListener onLoadedDrawableListener) {

		// Bound to the calling thread's Looper, so this must be called from a Looper thread,
		// normally the main thread; the listener later runs on that same thread.
		final Handler handler = new Handler();

		// Does the blocking load on a background thread, then posts the result to the handler's
		// thread.
		MobiUtil.runInBackground(new Runnable() {

			@Override
			public void run() {
				final Drawable drawable = getDrawableByStringInBackground(context, imageResourceId);
				handler.post(new Runnable() {

					@Override
					public void run() {
						onLoadedDrawableListener.onLoadedDrawable(drawable);
					}
				});
			}
		});
	}

	/**
	 * Raw newlines become <br> before parsing, because Html.fromHtml treats them as ordinary
	 * whitespace. Null or empty input gives an empty SpannedString rather than null.
	 */
	public static Spanned fromHtml(String html) {
		Spanned spanned;
		if (TextUtils.isEmpty(html)) {
			spanned = new SpannedString("");
		} else {
			html = html.replaceAll("\r\n|\n|\r", "<br>");
			try {
				spanned = Html.fromHtml(html);
			} catch (RuntimeException e) {
				// A RuntimeException caused by an IOException is answered by reparsing the first
				// half of the text, recursively: 8000 chars retry as 4000, then 2000, until
				// parsing succeeds, and the remaining tail is dropped. Any other runtime error is
				// rethrown.
				if (e.getCause() instanceof IOException) {
					// html 사이즈 너무 커서 에러인듯...
					Log.e(TAG, "[fromHtml] Pushback buffer full, retry with smaller input");
					spanned = fromHtml(html.substring(0, html.length() / 2));
				} else {
					throw e;
				}
			}
		}
		return spanned;
	}

	/**
	 * Linkifies web URLs and installs a LinkMovementMethod that catches ActivityNotFoundException
	 * from a link tap. It shows a toast instead and reports the touch as handled. A null TextView
	 * is ignored.
	 */
	public static void enableHyperlink(final TextView textView) {
		if (textView != null) {
			Linkify.addLinks(textView, Linkify.WEB_URLS);
			textView.setMovementMethod(new LinkMovementMethod() {
				@Override
				public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
					try {
						return super.onTouchEvent(widget, buffer, event);
					} catch (ActivityNotFoundException e) {
						if (textView.getContext() != null) {
							Toast.makeText(textView.getContext(), "링크를 열 수 있는 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
						}
						return true;
					}
				}
			});
		}
	}

	/**
	 * Parses like fromHtml, but resolves image sources through an ImageGetter that returns an
	 * empty placeholder at once and fills it when the image arrives. textview must be non-null,
	 * because onPostExecute writes to it.
	 */
	public static Spanned fromHtmlWithImage(final Context context, String html,
			final TextView textview) {
		Spanned spanned;
		if (html == null || TextUtils.isEmpty(html)) {
			spanned = new SpannedString("");
		} else {
			html = html.replaceAll("\r\n|\n|\r", "<br>");
			enableHyperlink(textview);

			final Html.ImageGetter imageGetter = new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(final String source) {
					Log.e(TAG, "fromHtmlWithImage getDrawable");
					// Level 0 is a transparent ColorDrawable with zero bounds, so the image takes
					// no space until level 1 is added and selected after loading.
					final LevelListDrawable d = new LevelListDrawable();
					Drawable empty = new ColorDrawable(0x00FFFFFF);
					d.addLevel(0, 0, empty);
					d.setBounds(0, 0, 0, 0);
					// 이미지를 읽어옴
					new AsyncTask<Object, Void, Bitmap>() {

						// Set in doInBackground and read in onPostExecute; AsyncTask runs these in
						// that order, so both fields are filled before the UI step.
						private LevelListDrawable mDrawable;
						Bundle data;

						@Override
						protected Bitmap doInBackground(Object... params) {
							Log.e(TAG, "fromHtmlWithImage getDrawable doInBackground");
							final String source = (String) params[0];
							Uri uri = Uri.parse(source);
							// Sizing options are read from the source URI here and later passed to
							// getSizeByBundle.
							data = BundleUtil.getBundleByUri(uri);
							BundleUtil.logBundle(data);
							mDrawable = (LevelListDrawable) params[1];

							Log.e(TAG, "fromHtmlWithImage getDrawable doInBackground source : " + source);
							
							// http sources load through Glide as a bitmap requested at 1000 by
							// 1000, blocking this worker thread; failures fall through to the null
							// return.
							if (source.startsWith("http")) {
								Log.e(TAG, "fromHtmlWithImage getDrawable source.startsWith(http)");
								try {
									return Glide.with(context)
											.load(source)
											.asBitmap()
											.diskCacheStrategy(DiskCacheStrategy.RESULT)
											.into(1000, 1000).get();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}
							} else if (source.startsWith("resource")) {
								Log.e(TAG, "fromHtmlWithImage getDrawable source.startsWith(resource://)");
								// A resource source carries a resource id as its URI host, e.g.
								// host "123" decodes resource 123. A missing or non-numeric host
								// yields null.
								if (uri == null) {
									Log.e(TAG, "fromHtmlWithImage getDrawable doInBackground uri == null");
									return null;
								} else if (TextUtils.isEmpty((uri.getHost()))) {
									Log.e(TAG, "fromHtmlWithImage getDrawable TextUtils.isEmpty(uri.getHost())");
									return null;
								}

								try {
									int resId = Integer.parseInt(uri.getHost());
									return BitmapFactory.decodeResource(context.getResources(), resId);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}

							Log.e(TAG, "fromHtmlWithImage getDrawable doInBackground return null");
							return null;
						}

						@Override
						protected void onPostExecute(Bitmap result) {
							// A null bitmap leaves the placeholder at its empty level 0, so
							// nothing is shown.
							Bitmap bitmap = result;
							if(bitmap == null){
								Log.e(TAG, "fromHtmlWithImage getDrawable bitmap == null");
							}else{
								
								BitmapDrawable bd = new BitmapDrawable(bitmap);
								
								// Size comes from the URI options and the TextView's measured
								// size, then the bitmap is added as level 1 with those bounds and
								// selected.
								Point size = getSizeByBundle(bitmap, textview, data);
								
								mDrawable.addLevel(1, 1, bd);
								mDrawable.setBounds(0, 0, size.x, size.y);
								Log.e(TAG, "fromHtmlWithImage getDrawable width :  " + size.x + ", height : " + size.y);
								Log.e(TAG, "fromHtmlWithImage getDrawable bitmap.getWidth(): :  " + bitmap.getWidth() + ", bitmap.getHeight() : " + bitmap.getHeight());
								mDrawable.setLevel(1);
								// Setting the same text again makes the TextView lay out its spans
								// anew, so the placeholder's new bounds take effect.
								textview.setText(textview.getText());
								textview.invalidate();
							}
						}

					}.execute(source, d);
					// Returned before the image is fetched; Html keeps this same object in its
					// span, which is why changing its levels and bounds later updates the text.
					return d;
				}
			};

			try {
				spanned = Html.fromHtml(html, imageGetter, null);
			} catch (RuntimeException e) {
				e.printStackTrace();
				// Same halving retry as fromHtml, but the trace is printed first, and each retry
				// calls enableHyperlink again.
				if (e.getCause() instanceof IOException) {
					// html 사이즈 너무 커서 에러인듯...
					spanned = fromHtmlWithImage(context, html.substring(0, html.length() / 2),
							textview);
				} else {
					throw e;
				}
			}
		}
		return spanned;
	}

	/**
	 * Derives an inline image's display size from sizing hints in bundle. Each hint has a second
	 * spelling that is tried when the first reads 0 (width_dp or dp_width, and so on). Rules run
	 * in a fixed order, each overwriting what came before: percent of the TextView's measured
	 * size, then px, then dp. A dimension still 0 at the end takes the bitmap's own size.
	 */
	static Point getSizeByBundle(Bitmap bitmap, TextView textview, Bundle bundle) {
		int width = 0;
		int height = 0;
		int width_px = BundleUtil.getIntByString(bundle, "width", 0);
		int height_px = BundleUtil.getIntByString(bundle, "height", 0);
		int width_dp = BundleUtil.getIntByString(bundle, "width_dp", 0);
		width_dp = width_dp == 0 ? BundleUtil.getIntByString(bundle, "dp_width", 0) : width_dp;
		int height_dp = BundleUtil.getIntByString(bundle, "height_dp", 0);
		height_dp = height_dp == 0 ? BundleUtil.getIntByString(bundle, "dp_height", 0) : height_dp;
		int width_percent = BundleUtil.getIntByString(bundle, "width_percent", 0);
		width_percent = width_percent == 0 ? BundleUtil.getIntByString(bundle,
				"percent_width",
				0) : width_percent;
		int height_percent = BundleUtil.getIntByString(bundle, "height_percent", 0);
		height_percent = height_percent == 0 ? BundleUtil.getIntByString(bundle,
				"percent_height",
				0) : height_percent;
		int fullWidth = textview.getMeasuredWidth();
		int fullHeight = textview.getMeasuredHeight();

		Log.e(TAG, "fullWidth : " + fullWidth);
		Log.e(TAG, "fullHeight : " + fullHeight);
		
		// Width is a percent of the view's measured width, rounded up, and height follows the
		// bitmap's aspect ratio. E.g. a 400 px view at 50 gives width 200, and a 100x50 bitmap
		// then gives height 100.
		if (width_percent != 0) {
			Log.d(TAG, "widthPercent");
			width = (int) Math.ceil(fullWidth * ((double) width_percent / (double) 100));
			height = (int) getRatioHeight(width, (double) bitmap.getWidth(), (double) bitmap.getHeight());
			
			Log.d(TAG, "width : " + width);
			Log.d(TAG, "height : " + height);
		}

		// A height percent replaces any width set above, deriving width from the aspect ratio.
		if (height_percent != 0) {
			Log.d(TAG, "heightPercent");
			height = (int) Math.ceil(fullHeight * ((double) height_percent / (double) 100));
			width = (int) getRatioWidth(height, (double) bitmap.getWidth(), (double) bitmap.getHeight());
			
			Log.d(TAG, "width : " + width);
			Log.d(TAG, "height : " + height);
		}
		
		// Pixel width overrides percent; height follows the aspect ratio unless a dp height is
		// present to set it below.
		if (width_px != 0) {
			Log.d(TAG, "widthPx");
			width = width_px;
			if (height_dp == 0) {
				height = (int) getRatioHeight(width, (double) bitmap.getWidth(), (double) bitmap.getHeight());
			}
		}
		
		// A pixel height replaces any height so far; width is derived only when no pixel width was
		// given, so px width and px height together are kept exactly as written.
		if (height_px != 0) {
			height = height_px;
			if (width_px == 0) {
				width = (int) getRatioWidth(height, (double) bitmap.getWidth(), (double) bitmap.getHeight());
			}
		}
		
		// dp values run last and so override px and percent. They are converted with the screen
		// density, e.g. width_dp 100 at density 2.0 gives 200 px.
		if (width_dp != 0) {
			width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width_dp,
					textview.getResources().getDisplayMetrics());
			if (height_dp == 0) {
				height = (int) getRatioHeight(width, (double) bitmap.getWidth(), (double) bitmap.getHeight());
			}
		}
		
		if (height_dp != 0) {
			height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height_dp,
					textview.getResources().getDisplayMetrics());
			if (width_dp == 0) {
				width = (int) getRatioWidth(height, (double) bitmap.getWidth(), (double) bitmap.getHeight());
			}
		}

		// With no usable hints, e.g. an empty bundle, the bitmap's own pixel size is used.
		width = width == 0 ? bitmap.getWidth() : width;
		height = height == 0 ? bitmap.getHeight() : height;
		
		Point result = new Point(width, height);
		return result;
	}

	/**
	 * Width that keeps the original aspect ratio at the given height, rounded up; e.g. height 30
	 * with a 200x100 original gives 60.
	 */
	public static double getRatioWidth(final double height,
									   final double originWidth,
									   final double originHeight) {

		return Math.ceil(originWidth / originHeight * height);
	}

	/**
	 * Height for the given width at the original aspect ratio, rounded up; e.g. width 75 with
	 * 100x50 gives ceil(37.5) = 38.
	 */
	public static double getRatioHeight(final double width,
										final double originWidth,
										final double originHeight) {
		
		return Math.ceil(originHeight / originWidth * width);
	}

	@SuppressLint("NewApi")
	public static void setBackgroundDrawable(View view, Drawable drawable) {
		// setBackground exists only from API 16; older versions need setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	public static void setClickEffect(final View v) {
		setClickEffect(v, false);
	}

	public static void setClickEffect(final View v, final boolean endTouchEvent) {
		setClickEffect(v, endTouchEvent, true);
	}

	/**
	 * Posted to the view's queue, so the drawable is read when the runnable runs, not at call
	 * time. setClickable(true) lets the view consume the gesture even when the listener returns
	 * false, so the later UP and CANCEL events still reach the listener.
	 */
	public static void setClickEffect(final View v, final boolean endTouchEvent, final boolean isMutate) {

		if (v == null)
			return;

		v.post(new Runnable() {

			@Override
			public void run() {
				v.setClickable(true);
				v.setOnTouchListener(getClickEffectListener(v, endTouchEvent, isMutate));
			}
		});
	}

	public static View.OnTouchListener getClickEffectListener(final View v) {
		return getClickEffectListener(v, false);
	}

	public static View.OnTouchListener getClickEffectListener(final View v, final boolean endTouchEvent) {
		return getClickEffectListener(v, endTouchEvent, true);
	}

	/**
	 * Builds a listener that applies a color filter to the view's current drawable on ACTION_DOWN
	 * and clears it on UP or CANCEL; the ImageView image is used for ImageViews, the background
	 * otherwise. Each touch returns endTouchEvent, which decides whether the view's own handling
	 * is skipped. With isMutate, the drawable is first rasterised into a new drawable and set back
	 * on the view, so the filter does not reach other users of the same drawable state. A
	 * StateListDrawable is rejected with IllegalArgumentException, and a null view gets a listener
	 * that only returns endTouchEvent.
	 */
	public static View.OnTouchListener getClickEffectListener(final View v,
			final boolean endTouchEvent, final boolean isMutate) {

		View.OnTouchListener nothingListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return endTouchEvent;
			}
		};

		if (v != null) {
			Drawable drawableTemp = getDrawable(v);

			if (isMutate) {
				if (drawableTemp instanceof StateListDrawable) {
					throw new IllegalArgumentException("StateListDrawable에 적용할 수 없습니다.");
				} else if (drawableTemp != null) {

					if (drawableTemp instanceof ShapeDrawable) {
						// A ShapeDrawable is copied from its constant state without mutate();
						// other drawables are mutated first. Either copy is drawn at the view's
						// current size, so a view not yet laid out yields a 1x1 bitmap.
						drawableTemp = bitmapToDrawable(v.getContext(), drawableToBitmap(v, drawableTemp.getConstantState().newDrawable()));
					} else {
						drawableTemp = bitmapToDrawable(v.getContext(), drawableToBitmap(v, drawableTemp.mutate().getConstantState().newDrawable()));
					}

					if (v instanceof ImageView) {
						((ImageView) v).setImageDrawable(drawableTemp);
					} else {
						setBackgroundDrawable(v, drawableTemp);
					}
				}
			}
			// Only checked for null at touch time; each event re-reads the view's drawable, so a
			// drawable set later is the one filtered.
			final Drawable drawable = drawableTemp;
			return new View.OnTouchListener() {

				@Override
				public boolean onTouch(View touchedView, MotionEvent event) {
					// 비활성은 클릭으로 하지는 마...
					if (v == null || !v.isEnabled()) {
						return endTouchEvent;
					}

					if (drawable == null) {
						Log.e(TAG, "drawable is null");
						return endTouchEvent;
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (getDrawable(v) != null) {
							getDrawable(v).setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						if (getDrawable(v) != null) {
							getDrawable(v).clearColorFilter();
						}
					}
					v.invalidate();

					return endTouchEvent;
				}
			};
		} else {
			return nothingListener;
		}
	}

	/**
	 * For an ImageView only its image counts, never its background; null when the relevant
	 * drawable is missing.
	 */
	private static Drawable getDrawable(View v) {
		if (v instanceof ImageView) {
			if (((ImageView) v).getDrawable() != null) {
				return ((ImageView) v).getDrawable();
			}
		} else {
			if (v.getBackground() != null) {
				return v.getBackground();
			}
		}
		return null;
	}

	/**
	 * Gives a separate drawable by drawing original at the view's size and wrapping the bitmap.
	 */
	public static Drawable mutate(View view, Drawable original) {
		return bitmapToDrawable(view.getContext(), drawableToBitmap(view, original));
	}

	/**
	 * @param drawable
	 *            Drawable 객체
	 * @return Bitmap bitmap 객체
	 */
	public static Bitmap drawableToBitmap(View target, Drawable drawable) {
		// A BitmapDrawable hands back its own bitmap without drawing. Anything else is drawn into
		// a new ARGB_8888 bitmap sized to target if given, else to its intrinsic size, with 0 or
		// less becoming 1; e.g. a ColorDrawable with no target gives 1x1. Drawing leaves the
		// drawable's bounds changed.
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int width = target != null ? target.getWidth() : drawable.getIntrinsicWidth();
			width = width <= 0 ? 1 : width; // Single color bitmap will be created of 1x1

			int height = target != null ? target.getHeight() : drawable
					.getIntrinsicHeight();
			height = height <= 0 ? 1 : height; // Single color bitmap will be
												// created of 1x1

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/***
	 * Bitmap을 Drawable로
	 * 
	 */
	public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
		// Bitmaps carrying a nine-patch chunk keep their stretch regions, with an empty padding
		// Rect; others become a plain BitmapDrawable.
		byte[] chunk = bitmap.getNinePatchChunk();
		boolean result = NinePatch.isNinePatchChunk(chunk);

		return result ? new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(),
				null)
				: new BitmapDrawable(context.getResources(), bitmap);
	}

	// 기기마다의 해상도 계산 및 동적으로 결정되는 px
	// for Mobi

	private static Hashtable<Float, Float> scaleTable;

	/**
	 * Caches ScalableLayout.getScale() per scale width in a lazily created static table. An entry
	 * is first stored as 0 and replaced by the real scale on first use, and a stored scale of 0 or
	 * less is recomputed on each call.
	 */
	public static float getScale(ScalableLayout scalableLayout) {
		if (scaleTable == null) {
			scaleTable = new Hashtable<Float, Float>();
		}

		if (!scaleTable.containsKey(scalableLayout.getScaleWidth())) {
			scaleTable.put(scalableLayout.getScaleWidth(), 0f);
		}
		float scale = scaleTable.get(scalableLayout.getScaleWidth());

		if (scale <= 0.0f) {
			scale = scalableLayout.getScale();
			scaleTable.put(scalableLayout.getScaleWidth(), scale);
		}

		return scale;
	}

	/**
	 * Scales by the display width against the 720 px base width, rounding to the nearest pixel.
	 */
	public static int scaleToPx(Context context, float dp) {
		return scaleToPx(context, dp, 0.0f);
	}

	/**
	 * A non-zero deviceWidth is multiplied in directly as the scale factor; 0 computes it from the
	 * display. E.g. dp 10 with deviceWidth 1.5 gives round(15.0) = 15.
	 */
	public static int scaleToPx(Context context, float dp, float deviceWidth) {
		float scale = deviceWidth == 0.0f ? getScale(context) : deviceWidth;

		int px = Math.round(dp * scale);
		return px;
	}

	/**
	 * Density conversion truncated toward zero; e.g. 10 dp at density 1.5 gives 15.
	 */
	public static int dpToPx(Context context, float dp) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context
				.getResources().getDisplayMetrics());

		return px;
	}

	/**
	 * Divides by densityDpi over the 160 dpi baseline; e.g. 300 px at 480 dpi gives 100 dp.
	 */
	public static float toDp(Context context, int px) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	// 기기에 따라 가변성 해상도를 가지므로 레이아웃 등의 적용 시 선언해야 함
	// 기반 스케일: 720
	private static int displayWidth = 0;
	/**
	 * Paired with displayWidth; 0 means not read yet. Once filled from the window manager, nothing
	 * here resets them.
	 */
	private static int displayHeight = 0;

	/**
	 * Scales against the 720 px base width only.
	 */
	public static float getScale(Context context) {
		return getScale(context, 720, 0);
	}

	/**
	 * When a base height is given and the base is at least as tall relative to its width as the
	 * screen, height limits and the scale is displayHeight/baseHeight; otherwise it is
	 * displayWidth/baseWidth. E.g. a 1080x1920 screen with base 720x1280: 1280/720 >= 1920/1080,
	 * so 1920/1280 = 1.5. With base height 0 it is 1080/720 = 1.5.
	 */
	public static float getScale(Context context, float baseWidth, float baseHeight) {

		if (displayWidth == 0 || displayHeight == 0) {
			DisplayMetrics metrics = new DisplayMetrics();

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay()
					.getMetrics(metrics);

			displayWidth = metrics.widthPixels;
			displayHeight = metrics.heightPixels;
		}

		return baseHeight != 0 && (baseHeight / baseWidth >= (float) displayHeight / displayWidth)
				? ((float) displayHeight / baseHeight)
				: ((float) displayWidth / baseWidth);
	}

	/**
	 * Fills only the width when it is still 0; getScale fills both fields at once.
	 */
	public static int getDisplayWidth(Context context) {
		if (displayWidth == 0) {
			DisplayMetrics metrics = new DisplayMetrics();

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay()
					.getMetrics(metrics);

			displayWidth = metrics.widthPixels;
		}
		return displayWidth;
	}

	public static int getDisplayHeight(Context context) {
		if (displayHeight == 0) {

			DisplayMetrics metrics = new DisplayMetrics();

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay()
					.getMetrics(metrics);

			displayHeight = metrics.heightPixels;

		}
		return displayHeight;
	}

	/**
	 * Same resolution order as getDrawableByStringInBackground, but a URL returns null at once
	 * when MobiUtil.canPostExecute rejects the context. Non-URL strings are still resolved.
	 */
	private static Drawable loadDrawable(final Context context, final String imageResourceId) {
		if (TextUtils.isEmpty(imageResourceId))
			return null;

		if (imageResourceId.startsWith("http")) {
			if (!MobiUtil.canPostExecute(context))
				return null;

			try {
				return Glide.with(context).load(imageResourceId).into(10000, 10000).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}

		if (imageResourceId.startsWith("#")) {
			ShapeDrawable rect = new ShapeDrawable();
			rect.getPaint().setColor(Color.parseColor(imageResourceId));
			return rect;
		}

		int id = context.getResources().getIdentifier("@drawable/" + imageResourceId, "drawable",
				context.getPackageName());
		return id == 0 ? null : ContextCompat.getDrawable(context, id);
	}

	/**
	 * Drawable 을 로딩합니다.
	 * 
	 * @param context
	 * @param imageResourceId
	 * @param onLoadedDrawableListener
	 */
	public static void loadDrawable(final Context context, final String imageResourceId,
			final OnLoadedDrawableListener onLoadedDrawableListener) {

		// Runs the blocking load through MobiUtil.parallelExecuteAsyncTask and calls the listener
		// from onPostExecute on the main thread, passing null on failure.
		MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, Drawable>() {

			@Override
			protected Drawable doInBackground(Void... params) {
				return loadDrawable(context, imageResourceId);
			}

			@Override
			protected void onPostExecute(Drawable result) {
				super.onPostExecute(result);
				onLoadedDrawableListener.onLoadedDrawable(result);
			}
		});
	}
	
	
	/***
	 * 하단 아이템 뷰
	 * 
	 * 이후 대체해야될 할 Item들이 있을 경우 BaseListExtraView 를 상속하여 각 Item들을 구현한다.
	 *
	 */
	public static class BaseListExtraView{
		public View rootView;	// 맨 최 상위 View
		public View container;	// extra 되는 컨테이너 아이템 들어갈..
		
		/**
		 * Uses GONE rather than INVISIBLE, so hidden content frees its space, then asks the parent
		 * to re-lay out. Does nothing while container is unset.
		 */
		public void setVisible(boolean visibility){
			if(container != null){
				container.setVisibility(visibility ? View.VISIBLE : View.GONE);
				
				View parent = (View) container.getParent();
				if(parent != null){
					parent.requestLayout();
				}
				
			}
		}
	}

	/**
	 * 텍스트의 가운데에 맞춰 이미지를 그리는 ImageSpan
	 *
	 */
	public static class CenteredImageSpan extends ImageSpan {
		/**
		 * Holds the span's drawable weakly; once it is collected, it is fetched again from
		 * ImageSpan.getDrawable().
		 */
		private WeakReference<Drawable> mDrawableRef;

		public CenteredImageSpan(Context context, int drawableRes) {
			super(context, drawableRes);
		}

		public CenteredImageSpan(Drawable d) {
			super(d);        }

		/**
		 * Uses the drawable's right bound as the span width and copies the paint's own font
		 * metrics into fm, so the image never enlarges the line height.
		 */
		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			Drawable d = getCachedDrawable();
			Rect rect = d.getBounds();
			if (fm != null) {
				Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
				fm.ascent = pfm.ascent;
				fm.descent = pfm.descent;
				fm.top = pfm.top;
				fm.bottom = pfm.bottom;
			}
			return rect.right;
		}

		/**
		 * Aligns the drawable's bottom to the line bottom, then shifts it by half the difference
		 * between its height and the font's ascent-to-descent height. E.g. bottom 100, drawable
		 * 40, ascent -30, descent 10: transY = 60 + (40 - 10 - 30)/2 = 60.
		 */
		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
			Drawable b = getCachedDrawable();
			canvas.save();
			int drawableHeight = b.getBounds().bottom;
			int fontAscent = paint.getFontMetricsInt().ascent;
			int fontDescent = paint.getFontMetricsInt().descent;

			int transY = (bottom - b.getBounds().bottom) + (drawableHeight - fontDescent + fontAscent)/2;
			canvas.translate(x, transY);
			b.draw(canvas);
			canvas.restore();
		}

		/**
		 * Returns the weakly held drawable, or reloads it from ImageSpan and stores a new weak
		 * reference.
		 */
		private Drawable getCachedDrawable() {
			WeakReference<Drawable> wr = mDrawableRef;
			Drawable d = null;

			if (wr != null)
				d = wr.get();

			if (d == null) {
				d = getDrawable();
				mDrawableRef = new WeakReference<Drawable>(d);
			}

			return d;
		}
	}

}
