package com.ha.mobi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ha.mobi.AppConfig;
import com.ha.mobi.data.SpecialData;
import com.ha.util.PreferenceUtil;
import com.ha.util.RunningAppCheckUtil;

/**
 * The play mission's check: SpecialDetailActivity.playMission starts the game and sets an alarm
 * for the end of the play time with the coupon's "idx" and the game's "package_name". When the
 * game is still in the foreground then, the mission is reported done (SpecialDB, state "1") and
 * the server's reply is shown. Otherwise the failure is counted, SpecialDB sends that count with
 * the next mission request, and a notification tells the user.
 */
public class GamePlayCheckReceiver extends BroadcastReceiver {

    public static final String ACTION_CHECK_GAME_PLAY = "ACTION.CHECK.GamePlay";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this alarm's own action is handled.
        if (intent == null || !ACTION_CHECK_GAME_PLAY.equals(intent.getAction()))
            return;
        String idx = intent.getStringExtra("idx");
        String packageName = intent.getStringExtra("package_name");
        // Without the coupon idx there is no mission to report.
        if (TextUtils.isEmpty(idx))
            return;

        PreferenceUtil pref = PreferenceUtil.with(context);
        // The game must still be in the foreground when the play time ends.
        if (new RunningAppCheckUtil(context).isRunning(packageName)) {
            // A success resets the failure count that SpecialDB sends with the next mission
            // request.
            pref.putInt(AppConfig.PREF_PLAY_MISSION_FAILED_COUNT, 0);
            SpecialData.updateMission(context, "play", idx, "1");
        } else {
            // Failures add up across missions until one succeeds. For example, three misses in a
            // row send 3.
            pref.putInt(AppConfig.PREF_PLAY_MISSION_FAILED_COUNT, pref.getInt(AppConfig.PREF_PLAY_MISSION_FAILED_COUNT, 0) + 1);
            SpecialData.showMissionNotification(context, "게임 플레이가 확인되지 않아 미션을 완료하지 못했습니다.\n게임을 켜 둔 채로 다시 참여해주세요.", idx);
        }
    }
}
