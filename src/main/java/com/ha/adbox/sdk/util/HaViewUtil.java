/*
 * Static view helpers: converting plain or HTML text to Spanned with tappable web links, giving
 * views a press tint, converting between Drawable and Bitmap, converting between dp, px and a
 * 720-pixel-wide design scale, and hiding the soft keyboard. setClickEffect(View) picks one of
 * three press-effect paths. An ImageView gets a touch listener that tints its image. A
 * ShapeDrawable background is first rendered through drawableToBitmap and bitmapToDrawable. Any
 * other background is wrapped in a StateListDrawable with a tinted pressed copy. scaleToPx caches
 * the screen width in a static field on first use.
 */
package com.ha.adbox.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class HaViewUtil {
    /**
     * 복잡한 마크업용 html to spanned
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String htmlString) {
        Spanned spanned;
        if (htmlString == null || TextUtils.isEmpty(htmlString)) {
            spanned = new SpannedString("");
        } else {
            // Html.fromHtml treats line breaks as whitespace, so each CRLF, LF or CR becomes a
            // <br> tag to keep the lines. CRLF is listed first so it yields one tag, not two.
            htmlString = htmlString.replaceAll("\r\n|\n|\r", "<br>");

            try {
                spanned = Html.fromHtml(htmlString);
            } catch (RuntimeException e) {
                // When parsing fails with an IOException cause, the first half of the text is
                // parsed again recursively, e.g. 1000 chars, then 500, then 250, until a parse
                // succeeds. An empty half ends in the empty-text branch. Any other
                // RuntimeException is rethrown.
                if (e.getCause() instanceof IOException) {
                    spanned = HaViewUtil.fromHtml(htmlString.substring(0, htmlString.length() / 2));
                } else {
                    throw e;
                }
            }
        }
        return spanned;
    }

    /**
     * TextView에 하이퍼링크 사용 하기
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void enableHyperlink(final TextView textView) {
        if (textView == null) {
            return;
        }
        // Only web URLs become links; phone numbers and e-mail addresses stay plain text.
        Linkify.addLinks(textView, Linkify.WEB_URLS);

        // LinkMovementMethod makes the URL spans react to taps. A tap starts an activity, which
        // throws ActivityNotFoundException when no app handles the link.
        textView.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
                try {
                    return super.onTouchEvent(widget, text, event);
                } catch (ActivityNotFoundException e) {
                    if (textView.getContext() != null) {
                        Toast.makeText(textView.getContext(), "링크를 열 수 있는 앱이 설치되어 있지 않습니다.",
                                Toast.LENGTH_SHORT).show();
                    }
                    // The touch counts as handled even though the link did not open.
                    return true;
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public static void setBackgroundDrawable(View v, Drawable drawable) {
        // setBackground exists only from API 16, so older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            v.setBackgroundDrawable(drawable);
        } else {
            v.setBackground(drawable);
        }
    }

    /**
     * ARGB black at alpha 0x33, about 20 percent opacity. SRC_ATOP lays it only over the
     * drawable's opaque pixels, so transparent areas stay clear.
     */
    private static final int CLICK_EFFECT_COLOR = 0x33000000;

    /**
     * click시 이펙트 설정
     *
     * @param img ImageView
     */
    public static void setClickEffect(final ImageView img) {
        setClickEffectAtColorFilter(img);
    }

    /**
     * color filter 적용
     */
    private static void setClickEffectAtColorFilter(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drawable is looked up on every event, so one swapped in after the listener
                // was set still gets the tint. With no drawable, only the invalidate runs.
                Drawable drawable = getDrawable(view);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (drawable != null) {
                        drawable.setColorFilter(CLICK_EFFECT_COLOR, PorterDuff.Mode.SRC_ATOP);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (drawable != null) {
                        drawable.clearColorFilter();
                    }
                }

                v.invalidate();
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * shape 모양일때는 비트맵으로 변환한 drawable에 이펙트를 적용한다.
     */
    private static void setClickEffectToShape(final View view) {
        // Only reached from setClickEffect(View) for a non-ImageView whose background is a
        // ShapeDrawable, so drawable is that non-null background.
        Drawable drawable = getDrawable(view);
        // 뷰의 drawable을 복제한 뒤 bitmap으로 변환해서 별도의 drawable로 만든다.
        final Drawable fDrawable = bitmapToDrawable(view.getContext(), drawableToBitmap(view, drawable.getConstantState().newDrawable()));
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(fDrawable);
        } else {
            setBackgroundDrawable(view, fDrawable);
        }

        // The listener tints fDrawable, the rendered copy just installed as this view's drawable,
        // not the original shape.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (fDrawable != null) {
                        int color = CLICK_EFFECT_COLOR;
                        fDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (fDrawable != null) {
                        fDrawable.clearColorFilter();
                    }
                }

                v.invalidate();
                return false;
            }
        });
    }

    /**
     * click 이펙트 설정
     */
    public static void setClickEffect(View view) {
        if (view instanceof ImageView) {
            setClickEffect((ImageView) view);
            return;
        }

        Drawable drawable = view.getBackground();
        // A view with no background gets no effect.
        if (drawable == null) {
            return;
        }

        if (drawable instanceof ShapeDrawable) {
            setClickEffectToShape(view);
            return;
        }

        // A fresh copy is taken from the constant state and mutated, so the tint lands only on
        // this copy and not on the original background or other drawables from the same resource.
        drawable = view.getBackground().getConstantState().newDrawable();
        drawable.mutate();
        drawable.setColorFilter(CLICK_EFFECT_COLOR, PorterDuff.Mode.SRC_ATOP);

        StateListDrawable sd = new StateListDrawable();
        // StateListDrawable uses the first entry whose state set matches. The empty set matches
        // every state, so it must come after the pressed entry or it would always win.
        sd.addState(new int[] {android.R.attr.state_pressed}, drawable);
        sd.addState(new int[] {}, view.getBackground());

        setBackgroundDrawable(view, sd);
    }

    /**
     * 뷰에 있는 drawable을 가져온다.
     */
    private static Drawable getDrawable(View view) {
        // An ImageView yields its image, not its background. An ImageView without an image returns
        // null even when it has a background.
        if (view instanceof ImageView) {
            if (((ImageView) view).getDrawable() != null) {
                return ((ImageView) view).getDrawable();
            }
        } else {
            if (view.getBackground() != null) {
                return view.getBackground();
            }
        }
        return null;
    }

    /**
     * drawable을 bitmap으로 변환한 뒤 다시 drawable로 만든다.
     */
    public static Drawable mutate(View srcBitmap, Drawable srcDrawable) {
        Bitmap bitmap = drawableToBitmap(srcBitmap, srcDrawable);
        return bitmapToDrawable(srcBitmap.getContext(), bitmap);
    }

    /**
     * drawable을 bitmap으로 변환
     *
     * @param view     드로어블의 크기를 구하기 위한 뷰
     * @param drawable
     * @return Bitmap
     */
    public static Bitmap drawableToBitmap(View view, Drawable drawable) {
        // A BitmapDrawable hands back its existing Bitmap object, and the view size is ignored.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Size comes from the laid-out view, else from the drawable's intrinsic size. It is
        // clamped to at least 1 because createBitmap rejects zero or negative sizes. E.g. an
        // unmeasured view with intrinsic size -1 gives 1 by 1, while a 300 by 100 view gives 300
        // by 100.
        int width = (view != null && view.getWidth() > 0) ? view.getWidth() : drawable.getIntrinsicWidth();
        if (width <= 0) width = 1;
        int height = (view != null && view.getHeight() > 0) ? view.getHeight() : drawable.getIntrinsicHeight();
        if (height <= 0) height = 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the passed drawable's bounds as a side effect, stretching it over the
        // whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * bitmap 을 drawable로 변환한다.
     */
    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        // A bitmap carrying a valid nine-patch chunk keeps its stretch regions as a
        // NinePatchDrawable; any other becomes a plain BitmapDrawable.
        byte[] chunk = bitmap.getNinePatchChunk();
        boolean result = NinePatch.isNinePatchChunk(chunk);
        if (result) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
        } else {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
    }

    public static int dpToPx(Context context, float dp) {

        // applyDimension multiplies by the display density, and the cast truncates; e.g. 10.5dp at
        // density 1.5 is 15.75, returned as 15.
        int pixelValues = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp
                , context.getResources().getDisplayMetrics());

        return pixelValues;
    }

    public static float pxToDp(Context context, int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the density factor; e.g. 90px at 480 dpi gives 90 / 3 = 30dp.
        float dp = px / (displayMetrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Screen width in pixels, read once from the first context given to scaleToPx and reused after
     * that. 0 means not read yet.
     */
    private static float displayWidth = 0;
    public static int scaleToPx(Context context, float px) {
        if(displayWidth == 0){
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            displayWidth = displayMetrics.widthPixels;
        }
        // Maps a length on a 720-pixel-wide design to this screen, rounded; e.g. on a
        // 1080-pixel-wide screen the factor is 1.5 and 46 becomes 69.
        return Math.round(px * (displayWidth / 720f));
    }

    public static float scaleToDp(Context context, float dpSize) {
        // E.g. 1080 pixels wide at 480 dpi: 46 scales to 69px, which is 23dp.
        return pxToDp(context, scaleToPx(context, dpSize));
    }

    public static void hideKeypad(final Context c, final View focus) {
        if(null == c) return;
        if(null == focus) return;
        // A finishing Activity or one with no focused view is skipped. Other contexts go straight
        // to the input method manager.
        if(c instanceof Activity) {
            Activity activity = (Activity)c;
            if(activity.isFinishing()) return;
            if(activity.getCurrentFocus() == null) return;
        }
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
