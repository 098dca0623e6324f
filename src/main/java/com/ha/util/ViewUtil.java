/*
 * Static Android view helpers: background drawable loading, HTML-to-Spanned conversion with inline
 * images, touch click effects, drawable and bitmap conversion, unit and screen-scale math, keypad
 * and status bar control, switch tint color lists and ListView height fitting. Drawable loading
 * runs the blocking loadDrawable inside an AsyncTask and hands the results to a listener from
 * onPostExecute. HTML images start as empty LevelListDrawable placeholders that a background task
 * later fills, resizes through getSizeByBundle and then re-lays out by resetting the TextView's
 * text. Display width and height are cached in static fields on first use and shared by getScale
 * and the display getters. Two nested classes add a vertically centered ImageSpan and an abstract
 * base that inflates a layout and toggles a container view.
 */
package com.ha.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.ColorStateList;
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ha.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class ViewUtil {

    /**
     * Cached pixel size of the default display, filled lazily by getScale, getDisplayWidth and
     * getDisplayHeight; zero means not yet read. Nothing here resets them, so later calls reuse
     * the first values read.
     */
    private static int displayWidth;
    private static int displayHeight;

    /**
     * Receives the key-to-drawable map built by loadDrawables; keys whose path failed to load are
     * absent.
     */
    public interface OnLoadedDrawablesListener {
        void onLoadedDrawables(HashMap<String, Drawable> drawables);
    }

    /**
     * Synchronously resolves a path to a Drawable. Paths starting with "http" go through Glide's
     * blocking submit().get(), so this must not run on the main thread and is only called from
     * doInBackground. Paths starting with "#" become a color-filled ShapeDrawable. Anything else
     * is looked up as a drawable resource name. Returns null for an empty path or an unknown
     * resource name.
     */
    private static Drawable loadDrawable(Context context, String path) {
        if (TextUtils.isEmpty(path)) return null;
        if (path.startsWith("http")) {
            // Gives up before starting a network load when HaUtil reports that results can no
            // longer be posted for this context.
            if (HaUtil.canPostExecute(context) == false) return null;
            try {
                return Glide.with(context).load(path).submit().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        if (path.startsWith("#")) {
            // A ShapeDrawable with no shape set draws a plain rectangle filling its bounds in the
            // paint color; Color.parseColor throws IllegalArgumentException for a malformed color
            // such as "#12".
            ShapeDrawable oval = new ShapeDrawable();
            oval.getPaint().setColor(Color.parseColor(path));
            return oval;
        }
        int id = HaUtil.getResourceID(context, path, "drawable");
        // HaUtil.getResourceID returns 0 when no drawable has that name, so null is returned
        // rather than passing an invalid id to ContextCompat.
        if (id == 0) return null;
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * Loads every path in items off the main thread and reports one map keyed like items. For null
     * or empty input the listener is called synchronously with an empty map and no task is
     * started. Otherwise the listener runs from onPostExecute on the main thread.
     */
    public static void loadDrawables(Context context, HashMap<String /*key*/, String /*path*/> items, OnLoadedDrawablesListener listener) {
        if (items == null || items.size() == 0) {
            listener.onLoadedDrawables(new HashMap<String, Drawable>());
            return;
        }
        AsyncTask task = new AsyncTask<Object, Void, HashMap<String, Drawable>>() {
            @Override
            protected HashMap<String, Drawable> doInBackground(Object... params) {
                HashMap<String, Drawable> result = new HashMap<>();
                // Paths are loaded one after another in this single task; a null result, such as a
                // failed download or unknown name, simply leaves its key out of the map.
                for (String key : items.keySet()) {
                    Drawable drawable = loadDrawable(context, items.get(key));
                    if (drawable == null) continue;
                    result.put(key, drawable);
                }
                return result;
            }

            @Override
            protected void onPostExecute(HashMap<String, Drawable> drawables) {
                super.onPostExecute(drawables);
                // Called on the UI thread, so listeners may touch views directly.
                listener.onLoadedDrawables(drawables);
            }
        };
        HaUtil.parallelExecuteAsyncTask(task);
    }

    /**
     * Receives one drawable, or null when the path was empty or could not be loaded.
     */
    public interface OnLoadedDrawableListener {
        void onLoadedDrawable(Drawable drawable);
    }

    /**
     * Single-path wrapper around loadDrawables: the path is stored under the fixed key "drawable"
     * and the same key is read back out of the result map, so a failed load reaches the listener
     * as null.
     */
    public static void loadDrawable(Context context, String path, OnLoadedDrawableListener listener) {
        if (TextUtils.isEmpty(path)) {
            listener.onLoadedDrawable(null);
            return;
        }
        HashMap<String, String> items = new HashMap<>();
        items.put("drawable", path);
        loadDrawables(context, items, drawables -> {
            listener.onLoadedDrawable(drawables.get("drawable"));
        });
    }

    /**
     * Converts text to a Spanned after turning every CRLF, LF or CR into a br tag so line breaks
     * survive HTML parsing. Null or empty input gives an empty SpannedString.
     */
    public static Spanned fromHtml(String html) {
        if (html == null || TextUtils.isEmpty(html)) return new SpannedString("");
        // The alternation lists "\r\n" first so a Windows line ending becomes one br, not two.
        String result = html.replaceAll("\r\n|\n|\r", "<br>");
        try {
            return Html.fromHtml(result);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof IOException) {
                // When parsing fails with an IOException cause, the call retries on the first half
                // of the string, recursing until it parses; for example a 1000-char input is
                // retried at 500, then 250, and so on. Any other RuntimeException is rethrown
                // unchanged.
                result = result.substring(0, result.length() / 2);
                return fromHtml(result);
            } else {
                throw e;
            }
        }
    }

    /**
     * Turns web URLs in the TextView's current text into clickable links and installs a
     * LinkMovementMethod that survives devices with no app able to open the link. A null view is
     * ignored.
     */
    public static void enableHyperlink(TextView textView) {
        if (textView == null) return;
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

    /**
     * Like fromHtml but also resolves img tags through an ImageGetter and enables hyperlinks on
     * textView. Each image is returned at once as an empty zero-size placeholder; a background
     * task later loads the real bitmap, sizes it from options in its source URI and forces
     * textView to redraw. textView must outlive the load, since onPostExecute writes to it.
     */
    public static Spanned fromHtmlWithImage(final Context context, String html, TextView textView) {
        if (html == null || TextUtils.isEmpty(html)) return new SpannedString("");
        String result = html.replaceAll("\r\n|\n|\r", "<br>");
        enableHyperlink(textView);
        Html.ImageGetter listener = new Html.ImageGetter() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public Drawable getDrawable(String source) {
                // Level 0 holds a fully transparent ColorDrawable with zero bounds, so the span
                // takes no space until level 1 is added and selected after loading.
                LevelListDrawable levelListDrawable = new LevelListDrawable();
                Drawable empty = new ColorDrawable(0x00ffffff);
                levelListDrawable.addLevel(0, 0, empty);
                levelListDrawable.setBounds(0, 0, 0, 0);

                AsyncTask asyncTask = new AsyncTask<Object, Void, Bitmap>() {
                    // Written in doInBackground and read in onPostExecute; AsyncTask makes
                    // background-step writes visible to the post step.
                    Bundle data;
                    private LevelListDrawable mDrawable;

                    @Override
                    protected Bitmap doInBackground(Object... params) {
                        String path = (String) params[0];
                        Bitmap bitmap = null;

                        Uri uri = Uri.parse(path);
                        // The bundle built from the source URI by BundleUtil.valueOf carries the
                        // size keys that getSizeByBundle reads.
                        data = BundleUtil.valueOf(uri);
                        BundleUtil.log(data);

                        mDrawable = (LevelListDrawable) params[1];
                        if (path.startsWith("http")) {
                            try {
                                bitmap = Glide.with(context).asBitmap().load(path).submit().get();
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            } catch (ExecutionException e1) {
                                e1.printStackTrace();
                            }
                        } else if (path.startsWith("resource")) {
                            if (uri == null) return null;
                            if (TextUtils.isEmpty(uri.getHost())) return null;
                            try {
                                int resId = Integer.parseInt(uri.getHost());
                                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                            } catch (NumberFormatException e1) {
                                e1.printStackTrace();
                            }
                        }
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        // A null bitmap, from an unsupported scheme or failed load, leaves the
                        // transparent placeholder in place.
                        if (bitmap == null) return;
                        Drawable bitmapDrawable = new BitmapDrawable(bitmap);
                        Point size = getSizeByBundle(bitmap, textView, data);
                        // Adding level 1 and setting bounds before setLevel(1) means the drawable
                        // is already sized when it switches to the image.
                        mDrawable.addLevel(1, 1, bitmapDrawable);
                        mDrawable.setBounds(0, 0, size.x, size.y);
                        mDrawable.setLevel(1);
                        // Re-setting the same text makes the TextView re-measure its spans, which
                        // picks up the placeholder's new bounds; invalidate alone would redraw at
                        // the old zero size.
                        textView.setText(textView.getText());
                        textView.invalidate();
                    }
                };
                // The source string and the placeholder are passed as params, so each task fills
                // only its own placeholder.
                asyncTask.execute(source, levelListDrawable);

                return levelListDrawable;
            }
        };
        try {
            return Html.fromHtml(result, listener, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (e.getCause() instanceof IOException) {
                // Same halving retry as fromHtml on IOException-caused failures; each retry
                // installs a new ImageGetter and movement method on textView.
                result = result.substring(0, result.length() / 2);
                return fromHtmlWithImage(context, result, textView);
            } else {
                throw e;
            }
        }
    }

    /**
     * Picks the display size for a loaded inline image from bundle keys. Rules are applied in a
     * fixed order, percent of the TextView's measured size, then pixels, then dp, and a later rule
     * overwrites an earlier one. When only one side is given the other is derived from the
     * bitmap's aspect ratio. Either side left at 0 falls back to the bitmap's own size.
     */
    private static Point getSizeByBundle(Bitmap bitmap, TextView textView, Bundle data) {
        int fixedWidth = 0;
        int fixedHeight = 0;
        int widthPx = BundleUtil.getInt(data, "width", 0);
        int height_px = BundleUtil.getInt(data, "height", 0);

        int widthDp = BundleUtil.getInt(data, "width_dp", 0);
        // Both "width_dp" and "dp_width" spellings are accepted; the second is read only when the
        // first is absent or zero. The percent keys below follow the same rule.
        if (widthDp == 0) widthDp = BundleUtil.getInt(data, "dp_width", 0);
        int heightDp = BundleUtil.getInt(data, "height_dp", 0);
        if (heightDp == 0) heightDp = BundleUtil.getInt(data, "dp_height", 0);

        int percentWidth = BundleUtil.getInt(data, "width_percent", 0);
        if (percentWidth == 0) percentWidth = BundleUtil.getInt(data, "percent_width", 0);
        int percentHeight = BundleUtil.getInt(data, "height_percent", 0);
        if (percentHeight == 0) percentHeight = BundleUtil.getInt(data, "percent_height", 0);

        // Measured, not laid-out, size is used; before the first measure pass these are 0, so
        // percent rules then yield 0 and fall back to the bitmap size.
        int textViewWidth = textView.getMeasuredWidth();
        int textViewHeight = textView.getMeasuredHeight();

        if (percentWidth != 0) {
            // Example: percentWidth 50 on a 600 px wide TextView gives ceil(600 * 50 / 100) = 300;
            // for a 200x100 bitmap the height becomes ceil(300 * 100 / 200) = 150.
            fixedWidth = (int) Math.ceil((double) textViewWidth * (double) percentWidth / 100D);
            fixedHeight = (int) ViewUtil.getRatioHeight(fixedWidth, bitmap.getWidth(), bitmap.getHeight());
        }
        if (percentHeight != 0) {
            fixedHeight = (int) Math.ceil((double) textViewHeight * (double) percentHeight / 100D);
            fixedWidth = (int) ViewUtil.getRatioWidth(fixedHeight, bitmap.getWidth(), bitmap.getHeight());
        }

        if (widthPx != 0) {
            fixedWidth = widthPx;
            if (heightDp == 0) fixedHeight = (int) ViewUtil.getRatioHeight(fixedWidth, bitmap.getWidth(), bitmap.getHeight());
        }
        if (height_px != 0) {
            fixedHeight = height_px;
            if (widthPx == 0) fixedWidth = (int) ViewUtil.getRatioWidth(fixedHeight, bitmap.getWidth(), bitmap.getHeight());
        }

        if (widthDp != 0) {
            // dp values are converted with the TextView's display metrics and truncated to int; 40
            // dp at density 2.0 gives 80 px.
            fixedWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, textView.getResources().getDisplayMetrics());
            if (heightDp == 0) fixedHeight = (int) ViewUtil.getRatioHeight(fixedWidth, bitmap.getWidth(), bitmap.getHeight());
        }
        if (heightDp != 0) {
            fixedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, textView.getResources().getDisplayMetrics());
            if (widthDp == 0) fixedWidth = (int) ViewUtil.getRatioWidth(fixedHeight, bitmap.getWidth(), bitmap.getHeight());
        }

        // Zero means no rule set that side, so the bitmap's own width or height is used; for a
        // 200x100 bitmap with no keys the result is 200x100.
        Point size = new Point(fixedWidth == 0 ? bitmap.getWidth() : fixedWidth, (fixedHeight == 0) ? bitmap.getHeight() : fixedHeight);
        return size;
    }

    /**
     * Width matching fixedHeight at the source aspect ratio, rounded up; height 150 with a 200x100
     * source gives ceil(150 * 2.0) = 300. A zero srcHeight gives infinity or NaN.
     */
    public static double getRatioWidth(double fixedHeight, double srcWidth, double srcHeight) {
        return Math.ceil(fixedHeight * (srcWidth / srcHeight));
    }

    /**
     * Height matching fixedWidth at the source aspect ratio, rounded up; width 300 with a 200x100
     * source gives ceil(300 * 0.5) = 150.
     */
    public static double getRatioHeight(double fixedWidth, double srcWidth, double srcHeight) {
        return Math.ceil(fixedWidth * (srcHeight / srcWidth));
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawable(View view, Drawable bg) {
        // API 16 added setBackground and deprecated setBackgroundDrawable; both set the same
        // background, so callers work on every API level.
        if (Build.VERSION.SDK_INT < 16) view.setBackgroundDrawable(bg);
        else view.setBackground(bg);
    }

    /**
     * Black at alpha 0x33, blended over a drawable with SRC_ATOP to darken it while pressed.
     */
    private static final int CLICK_EFFECT_COLOR = 0x33000000;

    /**
     * ImageViews get the color-filter effect on their image drawable; it adds a touch listener
     * each call, with no click_id tag check.
     */
    public static void setClickEffect(ImageView view) {
        setClickEffectAtColorFilter(view);
    }

    /**
     * Tints the view's current drawable on ACTION_DOWN and clears it on ACTION_UP or
     * ACTION_CANCEL. The drawable is fetched on every event so a replaced image gets the tint.
     * Returning false leaves the event to the view's own click and long-click handling.
     */
    private static void setClickEffectAtColorFilter(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = getDrawable(view);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (drawable != null) drawable.setColorFilter(CLICK_EFFECT_COLOR, PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (drawable != null) drawable.clearColorFilter();
                }
                v.invalidate();
                return false;
            }
        });
    }

    /**
     * Rasterizes the view's drawable to a bitmap at the view's current size and installs that
     * bitmap drawable, then tints it while pressed. The click_id tag makes a second call a no-op.
     * The view must already have a drawable, since its constant state is copied without a null
     * check.
     */
    private static void setClickEffectToShape(View view) {
        if (view.getTag(R.string.click_id) != null) return;
        view.setTag(R.string.click_id, true);

        Drawable drawable = getDrawable(view);
        // newDrawable gives a separate instance, so setting bounds inside toBitmap does not change
        // the drawable still attached elsewhere.
        Bitmap bitmap = toBitmap(drawable.getConstantState().newDrawable(), view);
        final Drawable fDrawable = toDrawable(view.getContext(), bitmap);
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(fDrawable);
        else setBackgroundDrawable(view, fDrawable);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (fDrawable != null) fDrawable.setColorFilter(CLICK_EFFECT_COLOR, PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (fDrawable != null) fDrawable.clearColorFilter();
                }
                v.invalidate();
                return false;
            }
        });
    }

    /**
     * Adds a darkened pressed look chosen by view type: ImageViews tint their image, ShapeDrawable
     * backgrounds are rasterized and tinted, and any other background is wrapped in a
     * StateListDrawable. A view without background, other than an ImageView, is left unchanged.
     */
    public static void setClickEffect(View view) {
        if (view instanceof ImageView) {
            setClickEffect((ImageView) view);
            return;
        }
        Drawable backgroundDrawable = view.getBackground();
        if (backgroundDrawable == null) return;
        if (backgroundDrawable instanceof ShapeDrawable) {
            setClickEffectToShape(view);
            return;
        }

        // The click_id tag marks a view already wrapped, so calling again does not nest
        // StateListDrawables.
        if (view.getTag(R.string.click_id) != null) return;
        view.setTag(R.string.click_id, true);

        Drawable pressedDrawable = view.getBackground().getConstantState().newDrawable();
        // mutate gives the copy its own state, so the color filter darkens only the pressed copy
        // and not every drawable sharing the background's constant state.
        pressedDrawable.mutate(); // getConstantState 를 적용하지 않으면 정삭적인 처리가 안됨
        pressedDrawable.setColorFilter(CLICK_EFFECT_COLOR, PorterDuff.Mode.SRC_ATOP);
        StateListDrawable pressedDrawableState = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the pressed entry must come before
        // the empty state set, which matches every state.
        pressedDrawableState.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        pressedDrawableState.addState(new int[0], backgroundDrawable);
        setBackgroundDrawable(view, pressedDrawableState);
    }

    /**
     * Returns the ImageView's image drawable, or for any other view its background; null when that
     * is missing. An ImageView's background is not consulted.
     */
    private static Drawable getDrawable(View view) {
        if (view instanceof ImageView) {
            if (((ImageView) view).getDrawable() != null) return ((ImageView) view).getDrawable();
        } else if (view.getBackground() != null) return view.getBackground();
        return null;
    }

    /**
     * Draws drawable into a bitmap at the view's size and wraps it in a new Drawable. A
     * BitmapDrawable input reuses its bitmap directly rather than redrawing.
     */
    public static Drawable mutate(View view, Drawable drawable) {
        return toDrawable(view.getContext(), toBitmap(drawable, view));
    }

    @Deprecated
    public static Bitmap drawableToBitmap(View view, Drawable drawable) {
        return toBitmap(drawable, view);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        return toBitmap(drawable, null);
    }

    /**
     * Renders a drawable to an ARGB_8888 bitmap. A BitmapDrawable returns its own bitmap, not a
     * copy. Otherwise the size comes from mimicView when given, else the drawable's intrinsic
     * size, with any zero or negative side raised to 1, so a ColorDrawable with no intrinsic size
     * and no view yields a 1x1 bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable, View mimicView) {
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        int width = 1;
        if (mimicView != null) width = mimicView.getWidth() <= 0 ? 1 : mimicView.getWidth();
        else width = drawable.getIntrinsicWidth() <= 0 ? 1 : drawable.getIntrinsicWidth();
        int height = 1;
        if (mimicView != null) height = mimicView.getHeight() <= 0 ? 1 : mimicView.getHeight();
        else height = drawable.getIntrinsicHeight() <= 0 ? 1 : drawable.getIntrinsicHeight();
        Bitmap bitmap =
                Bitmap.createBitmap(width,
                        height,
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the passed drawable's bounds as a side effect; callers that must keep
        // the original bounds pass a copy.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Deprecated
    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        return toDrawable(context, bitmap);
    }

    /**
     * Bitmaps decoded from nine-patch resources keep their chunk, so they become a stretchable
     * NinePatchDrawable with empty padding; any other bitmap becomes a plain BitmapDrawable.
     */
    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
        } else return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static int dpToPx(Context context, float dp) {
        // Result is truncated, not rounded: at density 2.625, 10 dp gives 26.25 and returns 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float pxToDp(Context context, int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Divides by densityDpi / 160; at 480 dpi the factor is 3, so 90 px gives 30 dp.
        float dp = px / (displayMetrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Scales a design-size value to the real screen and expresses it in dp; at 1080 px width,
     * scale 1.5, and 480 dpi, 30 gives 45 px and 15 dp.
     */
    public static float scaleToDp(Context context, float designdp) {
        int px = scaleToPx(context, designdp);
        return pxToDp(context, px);
    }

    public static int scaleToPx(Context context, float designdp) {
        return scaleToPx(context, designdp, 0);
    }

    /**
     * A non-zero designScreenSize is used directly as the multiplier instead of computing the
     * screen scale; the product is rounded to the nearest int.
     */
    public static int scaleToPx(Context context, float designdp, float designScreenSize) {
        float scale = designScreenSize != 0 ? designScreenSize : getScale(context);
        return Math.round(scale * designdp);
    }

    /**
     * Scale against a 720-px-wide design with no height, so it is always displayWidth / 720; a
     * 1080 px wide display gives 1.5.
     */
    public static float getScale(Context context) {
        return getScale(context, 720f, 0);
    }

    /**
     * Returns screen pixels per design pixel. When a design height is given and the design is at
     * least as tall relative to its width as the screen, the height ratio is used, otherwise the
     * width ratio. Example: design 720x1280 on a 1080x1920 screen has equal ratios 1.777, so 1920
     * / 1280 = 1.5.
     */
    public static float getScale(Context context, float designWidth, float designHeight) {
        // Both sizes are read together the first time either is missing, using the given context's
        // window manager, then reused by every later call.
        if (displayWidth == 0 || displayHeight == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(metrics);
            displayWidth = metrics.widthPixels;
            displayHeight = metrics.heightPixels;
        }
        float scale = 0;
        if (designHeight != 0 && (designHeight / designWidth >= displayHeight / (float) displayWidth)) {
            scale = displayHeight / designHeight;
        } else {
            scale = displayWidth / designWidth;
        }
        return scale;
    }

    public static int getDisplayWidth(Context context) {
        // Shares the cache with getScale; only the width is filled here, so a later getScale may
        // still read the display again for the height.
        if (displayWidth == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(metrics);
            displayWidth = metrics.widthPixels;
        }
        return displayWidth;
    }

    public static int getDisplayHeight(Context context) {
        if (displayHeight == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(metrics);
            displayHeight = metrics.heightPixels;
        }
        return displayHeight;
    }

    /**
     * Hides the soft keyboard attached to view's window. Null arguments are ignored, and for an
     * Activity context nothing happens while it is finishing or has no focused view.
     */
    public static void hideKeypad(final Context context, final View view) {
        if (context == null) return;
        if (view == null) return;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) return;
            if (activity.getCurrentFocus() == null) return;
        }

        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Defers adding the scroll listener until the first global layout of scrollView. The layout
     * listener removes itself on that first call, using the API 16 method name where available, so
     * the scroll listener is added exactly once.
     */
    public static final void setOnScrollChangedListenerToScrollView(final ScrollView scrollView, final ViewTreeObserver.OnScrollChangedListener listener) {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver vto = scrollView.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    vto.removeOnGlobalLayoutListener(this);
                else vto.removeGlobalOnLayoutListener(this);
                scrollView.getViewTreeObserver().addOnScrollChangedListener(listener);
            }
        });
    }

    public static final boolean hadSoftKey(final Context context) {
        // Single-element array keeps the result in a final local; context must be an Activity
        // because it is cast without a check.
        final boolean[] isSoftkey = {false};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return false;
        final View activityRootView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // A height gap above 100 px between the root and the content view sets the flag. It is
        // measured now, from the screen's current layout, since the answer is returned at once.
        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
        if (heightDiff > 100) {
            isSoftkey[0] = true;
        }
        return isSoftkey[0];
    }

    /**
     * Density factor relative to 160 dpi, such as 2.0 on a 320 dpi screen.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rebuilds a dpi from the density factor; density 2.0 gives 320.
     */
    public static int getDpi(Context context) {
        return (int) (getDensity(context) * 160f);
    }

    /**
     * Read fresh from resource metrics on each call, unlike the cached getDisplayHeight.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The color string is parsed with Color.parseColor, which throws IllegalArgumentException on a
     * malformed value.
     */
    public static void setStatusBarColor(Activity activity, String colorString) {
        setStatusBarColorProc(activity, Color.parseColor(colorString));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        setStatusBarColorProc(activity, color);
    }

    public static void setStatusBarColor(Dialog dialog, String colorString) {
        setStatusBarColorProc(dialog, Color.parseColor(colorString));
    }

    public static void setStatusBarColor(Dialog dialog, int color) {
        setStatusBarColorProc(dialog, color);
    }

    /**
     * Below API 21 this does nothing. Above it, object must be an Activity or a Dialog, since
     * window is used without a null check. The translucent-status flag is cleared and the
     * system-bar-background flag added, because the window draws the status bar color only with
     * that flag and without translucency.
     */
    private static void setStatusBarColorProc(Object object, int color) {
        if (Build.VERSION.SDK_INT < 21) return;
        Window window = null;
        if (object instanceof Activity) window = ((Activity) object).getWindow();
        else if (object instanceof Dialog) window = ((Dialog) object).getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    @SuppressLint("NewApi")
    public static void clearStatusBarColor(Context context) {
        // Only Activities are handled; clearing the flag stops the window drawing the status bar
        // color, without restoring any translucent flag cleared earlier.
        if (!(context instanceof Activity)) return;
        if (Build.VERSION.SDK_INT < 21) return;
        Window window = ((Activity) context).getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Builds a thumb ColorStateList from one tint color. Alpha is changed by subtracting from the
     * top byte: for a fully opaque color, - 0xaa000000 leaves alpha 0x55 and - 0x99000000 leaves
     * 0x66. ColorStateList picks the first matching state set, so the disabled sets must precede
     * the pressed and checked ones, and each color lines up by index with its state set.
     */
    public static ColorStateList generateThumbColorWithTintColor(int color) {
        final int backgroundColor = color - 0xaa000000;
        // Sets the color for tinting the switch
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, // Disabled + Checked
                new int[]{-android.R.attr.state_enabled}, // Disabled
                new int[]{android.R.attr.state_pressed, -android.R.attr.state_checked}, // Pressed + Unchecked
                new int[]{android.R.attr.state_pressed, android.R.attr.state_checked}, // Pressed + Checked
                new int[]{android.R.attr.state_checked}, // Checked
                new int[]{-android.R.attr.state_checked}, // Unchecked
        };
        final int[] thumbColors = new int[]{
                backgroundColor,
                0xffbababa,
                color - 0x99000000,
                color - 0x99000000,
                color | (0xff << 24),
                0xffeeeeee,
        };
        return new ColorStateList(states, thumbColors);
    }

    /**
     * Track colors for the same states as the thumb list. For a fully opaque color, - 0xe1000000
     * leaves alpha 0x1e and - 0xd0000000 leaves 0x2f, while the unchecked and disabled entries use
     * fixed translucent black.
     */
    public static ColorStateList generateBackColorWithTintColor(int color) {
        final int backgroundColor = color - 0xe1000000;
        // Sets the color for tinting the switch
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, // Disabled + Checked
                new int[]{-android.R.attr.state_enabled}, // Disabled
                new int[]{android.R.attr.state_checked, android.R.attr.state_pressed}, // Pressed + Checked
                new int[]{-android.R.attr.state_checked, android.R.attr.state_pressed}, // Pressed + Unchecked
                new int[]{android.R.attr.state_checked}, // Checked
                new int[]{-android.R.attr.state_checked}, // Unchecked
        };
        final int[] backColors = new int[]{
                backgroundColor,
                0x10000000,
                color - 0xd0000000,
                0x20000000,
                color - 0xd0000000,
                0x20000000,
        };
        return new ColorStateList(states, backColors);
    }

    public static void adjustListViewHeight(ListView listView) {
        adjustListViewHeight(listView, 0);
    }

    /**
     * Sets the ListView's height to the summed height of all its items, then reschedules itself 50
     * ms later, stopping after 20 runs (depth 0 to 19), so changes in item heights within about a
     * second are applied. A null list view is ignored. The list must have layout params, which are
     * read without a null check.
     */
    private static void adjustListViewHeight(final ListView listView, final int depth) {
        if (listView == null) return;
        if (depth >= 20) return;
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                int newHeight = getListViewHeight(listView);
                // Layout is requested only when the computed height differs, so the repeated runs
                // do not trigger needless layout passes.
                if (params.height != newHeight) {
                    params.height = getListViewHeight(listView);
                    listView.setLayoutParams(params);
                    listView.requestLayout();
                }
                adjustListViewHeight(listView, depth + 1);
            }
        }, 50);
    }

    public static int getListViewHeight(ListView listView) {
        return getListViewHeight(listView, listView.getAdapter().getCount());
    }

    /**
     * Sums the measured heights of the first min(adapter count, maxCount) items plus the dividers
     * between them. Each item is built with a null convertView and measured at the list's exact
     * measured width with unbounded height. Example: 3 items of 100 px and a 2 px divider give 300
     * + 2 * 2 = 304. The adapter must be set.
     */
    public static int getListViewHeight(ListView listView, int maxCount) {
        ListAdapter listAdapter = listView.getAdapter();
        int listviewWidth = listView.getMeasuredWidth();
        int totalHeight = 0;
        int count = 0;
        if (listAdapter.getCount() < maxCount) count = listAdapter.getCount();
        else count = maxCount;
        for (int size = 0; size < count; size++) {
            View listItem = listAdapter.getView(size, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(listviewWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        // Dividers only sit between items, hence count - 1; the check keeps an empty list at 0
        // instead of subtracting one divider.
        if (count > 0) totalHeight += listView.getDividerHeight() * (count - 1);

        return totalHeight;
    }

    /**
     * ImageSpan that keeps the line's height from the text font and draws its image shifted to the
     * middle of that height, rather than sitting on the baseline.
     */
    public static class CenteredImageSpan extends ImageSpan {
        public CenteredImageSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        public CenteredImageSpan(Drawable b) {
            super(b);
        }

        /**
         * Copies the paint's own font metrics into fm so the image does not enlarge the line; the
         * span's advance width is the drawable's right bound.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int i, int i1, Paint.FontMetricsInt fm) {
            Drawable d = getCachedDrawable();
            Rect r = d.getBounds();

            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                fm.ascent = fmPaint.ascent;
                fm.descent = fmPaint.descent;

                fm.top = fmPaint.top;
                fm.bottom = fmPaint.bottom;
            }

            return r.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int
                y, int bottom, Paint paint) {
            Drawable d = getCachedDrawable();
            canvas.save();

            int drawableHeight = d.getBounds().bottom;
            int fontHeight = paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent;

            // Offsets the image from the line bottom by half the height difference. Example:
            // bottom 100, drawable 40 px and font 30 px give 100 - 40 + 5 = 65.
            int transY = bottom - d.getBounds().bottom + (drawableHeight - fontHeight) / 2;

            canvas.translate(x, transY);
            d.draw(canvas);
            canvas.restore();
        }

        /**
         * Keeps the drawable only through a weak reference and fetches it again from getDrawable
         * once it has been collected.
         */
        private Drawable getCachedDrawable() {
            WeakReference<Drawable> wr = mDrawableRef;
            Drawable d = null;

            if (wr != null)
                d = wr.get();

            if (d == null) {
                d = getDrawable();
                mDrawableRef = new WeakReference<>(d);
            }

            return d;
        }

        private WeakReference<Drawable> mDrawableRef;
    }

    /**
     * Forwards every touch on from to to's onTouchEvent; returning true means from consumes all
     * events and never handles its own clicks.
     */
    public static void passTouchEvent(View from, View to) {
        from.setOnTouchListener((view, motionEvent) -> {
            to.onTouchEvent(motionEvent);
            return true;
        });
    }

    /**
     * Base for small inflated views: the constructor inflates getLayoutResId, finds
     * getContainerResId inside it and then calls onCreate. These abstract methods run during the
     * base constructor, before any subclass field initializers, so they must not depend on
     * subclass fields.
     */
    public static abstract class BaseListExtraView {
        private Context mContext;
        public View rootView;

        public View container;

        protected Context getContext() {
            return mContext;
        }

        protected abstract void onCreate();

        public BaseListExtraView(Context context) {
            mContext = context;
            // Inflated with a null parent, so layout params declared on the root element are not
            // applied until the caller adds rootView to a parent.
            rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayoutResId(), null);
            container = findViewById(getContainerResId());
            onCreate();
        }

        protected View findViewById(int resId) {
            if (rootView == null) return null;
            return rootView.findViewById(resId);
        }

        protected abstract int getLayoutResId();

        protected abstract int getContainerResId();

        /**
         * Switches the container between VISIBLE and GONE, so a hidden container takes no space;
         * the parent is also invalidated and asked to re-layout so surrounding views move. Does
         * nothing when the container id was not found.
         */
        public void setVisible(boolean visible) {
            if (container == null) return;
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
            container.invalidate();
            container.requestLayout();
            ViewParent parent = container.getParent();
            if (parent != null) {
                ((View) parent).invalidate();
                parent.requestLayout();
            }
        }
    }
}
