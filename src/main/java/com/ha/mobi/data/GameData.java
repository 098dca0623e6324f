/*
 * Turns game records from server JSON into field-filled objects and drives the game screens'
 * coupon panes, copy and share actions, and background requests for coupons and advance
 * registration. valueOf maps one JSON object onto the public fields, and listOf applies it to each
 * element of an array. setCouponView and setOneCouponView read coupState, oneCoupon, oneBenefit
 * and oneState to set visibility, backgrounds and listeners. onClickCopyOrGift hands out a coupon
 * only once those states show it was issued. getCoupon and reserveGame run a database call on a
 * SingleTask and pass the resulting Bundle to ResponseHelper, whose listener receives the outcome.
 */
package com.ha.mobi.data;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.R;
import com.ha.mobi.db.GameDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.dialog.CopyDialog;
import com.ha.mobi.util.MobiUtil;
import com.ha.util.HaUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.SingleTask;
import com.ha.util.ViewUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String idx;
    public String game_name;
    public String game_dev;
    public String game_genre;
    public String game_benefit;
    public String coup_xls;
    public String coup_begin;
    public String coup_end;
    public String srv_begin;
    public String srv_end;
    public String movie;
    public String banner_img;
    public String icon_img;
    /**
     * Eight image slots, filled in order from the keys img1 to img8 by valueOf; a missing key
     * leaves an empty string in its slot.
     */
    public String[] img = new String[8];
    public String game_link;
    public String game_intro;
    public String game_push;
    public String game_opday_msg;
    public String bcode;
    public String coupon;
    public String reg_date;
    public String divider;
    public int dividerHeight;

    public String oneBenefit;
    public String oneCoupon;

    /**
     * One-coupon state. It stays -1 when the JSON lacks one_state, which makes setOneCouponView
     * hide copy and gift. A value of 0 lets getCoupon request type "o", and 1 lets
     * onClickCopyOrGift hand out oneCoupon.
     */
    public int oneState = -1;
    public boolean oneLoading;

    public String gameIntroUrl;
    public String shareMsg;
    public String oneShareMsg;
    public String youtubeThumbnail;

    /**
     * Compared against the EVENT_TYPE constants; getCoupon only proceeds for
     * EVENT_TYPE_GAME_COUPON, and a missing key gives 0.
     */
    public int event_type;

    public String detailText;

    public static final int EVENT_TYPE_ADVANCE_REGISTRATION = 0;        // 사전예약
    public static final int EVENT_TYPE_GAME_COUPON = 1;                 // 게임쿠폰

    public boolean loading;
    public boolean registrationProgress;
    public boolean recommend;
    public boolean newdata;

    /**
     * Each state is one more than the last, so the values run 0 to 4 and are matched against the
     * coup_state number parsed by valueOf.
     */
    public static final int COUP_STATE_COUPON_PANE_GONE = 0;                                    // 쿠폰패널 안보임
    public static final int COUP_STATE_COUPON_GET_ENABLE = COUP_STATE_COUPON_PANE_GONE + 1;     // 쿠폰받기 - 버튼 활성
    public static final int COUP_STATE_COUPON_GOT = COUP_STATE_COUPON_GET_ENABLE + 1;           // 쿠폰받기 - 쿠폰정보
    public static final int COUP_STATE_RESTRICT_BLACK = COUP_STATE_COUPON_GOT + 1;              // 쿠폰받기 - 받기금지, 닉네임 (검정 배경)
    public static final int COUP_STATE_RESTRICT_GRAY = COUP_STATE_RESTRICT_BLACK + 1;           // 쿠폰금지 - 쿠폰금지 (회색 배경)

    /**
     * Starts at -1, but valueOf overwrites it with optInt, so a parsed object without coup_state
     * ends at 0, the pane-gone state.
     */
    public int coupState = -1;
    public boolean isReleased;
    public boolean isServiced;
    public boolean isCouponed;
    public boolean isUsed;
    public boolean isJoined;
    public String pkgName;
    public boolean special;
    public boolean isFullBanner;

    /**
     * Parses a JSON array; empty or unparsable input yields an empty list rather than null.
     */
    public static ArrayList<GameData> listOf(String jsonString) {
        ArrayList<GameData> list = new ArrayList<GameData>();

        if (TextUtils.isEmpty(jsonString)) {
            return list;
        }

        JSONArray array = null;
        try {
            array = new JSONArray(jsonString);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        if (array == null) {
            return list;
        }

        for (int i = 0; i < array.length(); i++) {
            GameData data = null;
            // Each element is read back as a string, so an object element becomes its JSON text
            // and is parsed again by valueOf. Empty elements are skipped, while a non-object
            // string still adds a GameData with default fields because valueOf never returns null.
            data = TextUtils.isEmpty(array.optString(i)) ? null : GameData.valueOf(array.optString(i));

            if (data != null) {
                list.add(data);
            }
        }

        return list;
    }

    /**
     * Builds one GameData from a JSON object string; empty or unparsable input returns an object
     * with only the field initialisers applied. Missing string keys come back from optString as
     * empty strings and missing int keys as 0, except one_state, which falls back to -1.
     */
    public static GameData valueOf(String jsonString) {
        GameData data = new GameData();

        if (TextUtils.isEmpty(jsonString)) {
            return data;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        if (json == null) {
            return data;
        }

        data.idx = json.optString("idx");
        data.game_name = json.optString("game_name");
        data.game_dev = json.optString("game_dev");
        data.game_genre = json.optString("game_genre");
        // The JSON key here is game_bnf, not the field name.
        data.game_benefit = json.optString("game_bnf");
        data.coup_xls = json.optString("coup_xls");
        data.coup_begin = json.optString("coup_begin");
        data.coup_end = json.optString("coup_end");
        data.srv_begin = json.optString("srv_begin");
        data.srv_end = json.optString("srv_end");
        data.movie = json.optString("movie");
        data.banner_img = json.optString("banner_img");
        data.icon_img = json.optString("icon_img");
        data.img[0] = json.optString("img1");
        data.img[1] = json.optString("img2");
        data.img[2] = json.optString("img3");
        data.img[3] = json.optString("img4");
        data.img[4] = json.optString("img5");
        data.img[5] = json.optString("img6");
        data.img[6] = json.optString("img7");
        data.img[7] = json.optString("img8");
        data.game_link = json.optString("game_link");
        data.game_intro = json.optString("game_intro");
        data.game_push = json.optString("game_push");
        data.event_type = json.optInt("event_type");
        data.bcode = json.optString("bcode");
        // Flags are true only for the exact string "1"; any other value, including a missing key,
        // gives false.
        data.recommend = json.optString("recommend", "").equals("1");
        data.newdata = json.optString("new_state", "").equals("1");
        data.coupon = json.optString("coup_no");
        data.game_opday_msg = json.optString("game_opday_msg");

        data.isReleased = json.optString("release", "").equals("1");
        data.isServiced = json.optString("srv", "").equals("1");
        data.isCouponed = json.optString("coup", "").equals("1");
        data.isUsed = json.optString("is_used", "").equals("1");

        data.detailText = json.optString("detail_text");
        data.coupState = json.optInt("coup_state");
        data.isJoined = json.optString("join", "").equals("1");
        data.pkgName = json.optString("pkg_name", "");
        data.divider = json.optString("divider", "");
        data.dividerHeight = json.optInt("divider_height");
        data.special = json.optString("special", "").equals("1");

        // The same recommend key feeds two flags: "1" sets recommend and "2" sets isFullBanner, so
        // both are never true at once.
        data.isFullBanner = json.optString("recommend", "").equals("2");
        data.gameIntroUrl = json.optString("game_intro_url", "");
        data.youtubeThumbnail = json.optString("youtube_thumbnail", "");

        data.oneBenefit = json.optString("one_benefit");
        data.oneCoupon = json.optString("one_coupon");
        data.oneState = json.optInt("one_state", -1);

        data.shareMsg = json.optString("share_msg");
        data.oneShareMsg = json.optString("one_share_msg");

        return data;
    }

    /**
     * Configures the coupon pane for one coupState value. Every state except
     * COUP_STATE_COUPON_PANE_GONE first makes layout visible, then the second switch sets the
     * per-state views. A value outside 0 to 4 therefore shows the pane but leaves the child views
     * and background untouched.
     */
    public static void setCouponView(int coupState, View layout, View getLayout, View bg, View getCoupon, View copy) {
        switch (coupState) {
            case COUP_STATE_COUPON_PANE_GONE:
                break;
            default:
                layout.setVisibility(View.VISIBLE);
                break;
        }

        switch (coupState) {
            case COUP_STATE_COUPON_PANE_GONE:
                layout.setVisibility(View.GONE);
                break;
            case COUP_STATE_COUPON_GET_ENABLE:
                getCoupon.setVisibility(View.VISIBLE);

                copy.setVisibility(View.VISIBLE);

                bg.setBackgroundResource(R.drawable.game_coupon_bg);
                break;
            case COUP_STATE_COUPON_GOT:
                getCoupon.setVisibility(View.VISIBLE);

                copy.setVisibility(View.VISIBLE);

                // Once the coupon is issued, clearing these listeners removes click handling from
                // the get area and the background; the restricted states below do the same.
                getLayout.setOnClickListener(null);
                bg.setOnClickListener(null);

                bg.setBackgroundResource(R.drawable.game_coupon_bg);
                break;
            case COUP_STATE_RESTRICT_BLACK:
                getCoupon.setVisibility(View.GONE);

                copy.setVisibility(View.GONE);

                getLayout.setOnClickListener(null);
                bg.setOnClickListener(null);

                bg.setBackgroundResource(R.drawable.game_coupon_bg);
                break;
            case COUP_STATE_RESTRICT_GRAY:
                getCoupon.setVisibility(View.GONE);

                copy.setVisibility(View.GONE);

                getLayout.setOnClickListener(null);
                bg.setOnClickListener(null);

                // Only the gray restriction switches to the off background; the other visible
                // states use the normal coupon background.
                bg.setBackgroundResource(R.drawable.coupon_background_off);
                break;
        }
    }

    /**
     * Shows the one-coupon and one-benefit rows from the HTML text in game, choosing one of two
     * backgrounds for bg depending on whether oneCoupon is present. It then sets copy, gift and
     * click handling by oneState.
     */
    public static void setOneCouponView(GameData game, View layout, TextView coupon, View couponLayout, View copy, View gift, View benefit_layout, TextView benefit, View bg) {
        if (!TextUtils.isEmpty(game.oneCoupon)) {
            layout.setVisibility(View.VISIBLE);
            coupon.setText(ViewUtil.fromHtml(game.oneCoupon));

            bg.setBackgroundResource(R.drawable.one_benefit_bg);
        }
        else {
            layout.setVisibility(View.GONE);

            bg.setBackgroundResource(R.drawable.one_benefit_bg2);
        }

        if (!TextUtils.isEmpty(game.oneBenefit)) {
            benefit_layout.setVisibility(View.VISIBLE);
            benefit.setText(ViewUtil.fromHtml(game.oneBenefit));
        }
        else {
            benefit_layout.setVisibility(View.GONE);
        }

        // -1 hides copy and gift and removes the click listeners; 0 and 1 show both buttons and
        // leave existing listeners in place; any other value changes nothing here.
        switch (game.oneState) {
            case -1:
                copy.setVisibility(View.GONE);
                gift.setVisibility(View.GONE);

                layout.setOnClickListener(null);
                couponLayout.setOnClickListener(null);

                break;
            case 0:
                copy.setVisibility(View.VISIBLE);
                gift.setVisibility(View.VISIBLE);

                break;
            case 1:
                copy.setVisibility(View.VISIBLE);
                gift.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Requests a coupon for mData in the background, passing coupType on to GameDB.getCoupon.
     * preExecuteTask runs on the caller's thread just before the task starts, and
     * completedListener gets the response through ResponseHelper.
     */
    public static void getCoupon(final Context context, final GameData mData, final String coupType, final Runnable preExecuteTask, final ResponseHelper.OnCompletedListener completedListener) {
        if (!MobiUtil.canPostExecute(context)) {
            return;
        }

        if (mData == null) {
            return;
        }

        // Only game-coupon events go on, and then only when a coupon type is given or the regular
        // coupon is in the get-enabled state. Example: event_type 1, coupType null and coupState 1
        // proceeds; the same call with coupState 2 returns without doing anything.
        if (!(mData.event_type == GameData.EVENT_TYPE_GAME_COUPON && (!TextUtils.isEmpty(coupType) || mData.coupState == GameData.COUP_STATE_COUPON_GET_ENABLE))) {
            return;
        }

        // Type "o" additionally needs oneState 0; with oneState -1 or 1 the call stops before
        // preExecuteTask runs.
        if (!TextUtils.isEmpty(coupType) && coupType.equals("o") && mData.oneState != 0) {
            return;
        }

        if (preExecuteTask != null) {
            preExecuteTask.run();
        }

        // Evaluated before the task starts, so the install check runs on the calling thread and
        // the background call only receives the result.
        final boolean isInstalled = MobiUtil.isInstalledOnce(context, mData.pkgName);

        new SingleTask<Object, Void, Bundle>(context, true) {
            @Override
            protected Bundle doInBackground(Object... params) {
                return new GameDB(context).getCoupon(mData.idx, isInstalled, coupType);
            }

            @Override
            protected void onPostExecute(Bundle result) {
                super.onPostExecute(result);

                ResponseHelper.with(context).connectionFailedAlertType(0)
                        .failedAlertType(0)
                        .completed(completedListener)
                        .execute(result);
            }
        }.execute();
    }

    /**
     * Handles clicks on the four copy or gift button ids. It returns false for any other id, when
     * the activity cannot post work, or when game is null, so the caller can handle the click
     * itself. Past those checks it returns true, whether a coupon was handed out or a toast was
     * shown.
     */
    public static boolean onClickCopyOrGift(Activity activity, int id, GameData game, String errorMessge) {
        switch (id) {
            case R.id.copy:
            case R.id.gift:
            case R.id.one_coupon_copy:
            case R.id.one_coupon_gift:
                break;
            default:
                return false;
        }

        if (!MobiUtil.canPostExecute(activity)) {
            return false;
        }

        if (game == null) {
            return false;
        }

        String coupon = "", shareMsg = "";

        // copy and gift use the regular coupon only after it is issued (coupState 2); the
        // one-coupon ids use oneCoupon only when oneState is 1. In any other state coupon stays
        // empty and the toast below is shown.
        switch (id) {
            case R.id.copy:
            case R.id.gift:
                if (game.coupState == GameData.COUP_STATE_COUPON_GOT) {
                    coupon = game.coupon;
                    shareMsg = game.shareMsg;
                }
                break;
            default:
                if (game.oneState == 1) {
                    coupon = game.oneCoupon;
                    shareMsg = game.oneShareMsg;
                }
                break;
        }

        if (!TextUtils.isEmpty(coupon)) {
            switch (id) {
                case R.id.gift:
                case R.id.one_coupon_gift:
                    // The gift buttons share shareMsg with the {coupon} placeholder replaced by
                    // the coupon's plain text. Example: shareMsg "Code: {coupon}" and coupon
                    // "AB12" share "Code: AB12".
                    MobiUtil.share(activity, shareMsg.replace("{coupon}", ViewUtil.fromHtml(coupon).toString()));
                    break;
                default:
                    // The copy buttons open a CopyDialog holding the coupon's plain text.
                    new CopyDialog(activity, ViewUtil.fromHtml(coupon).toString()).show();
                    break;
            }
        }
        else {
            // An empty or null errorMessge falls back to the built-in message.
            Toast.makeText(activity, TextUtils.isEmpty(errorMessge) ? "발급받은 쿠폰이 없습니다." : errorMessge, Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    /**
     * Sends an advance registration for game in the background under the task key "reserve".
     * preExecuteTask runs only when execute reports that the task started. The response Bundle
     * goes to completedListener through ResponseHelper.
     */
    public static void reserveGame(final Activity activity, final GameData game, Runnable preExecuteTask, final ResponseHelper.OnCompletedListener completedListener) {
        if (game == null) {
            return;
        }

        final SingleTask<Object, Void, Bundle> task = new SingleTask<Object, Void, Bundle>(activity, true, "처리 중입니다...") {
            @Override
            protected Bundle doInBackground(Object... params) {
                // Installation is checked here, inside doInBackground and with HaUtil, unlike
                // getCoupon, which checks with MobiUtil before starting the task.
                return new PublicDB(activity).tryAdvanceRegistration(game.idx, HaUtil.isInstalledOnce(activity, game.pkgName));
            }

            @Override
            protected void onPostExecute(Bundle result) {
                super.onPostExecute(result);
                ResponseHelper.with(activity).completed(completedListener).execute(result);
            }
        };

        task.setKey("reserve");

        if (task.execute()) {
            if (preExecuteTask != null) {
                preExecuteTask.run();
            }
        }
    }

}
