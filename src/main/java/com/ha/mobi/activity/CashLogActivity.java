/*
 * Shows the user's saved point-earning history in a list. onCreate wires the views and an adapter
 * around saveReportList, then loadCashLog fetches a CashLogListData from CashDB on a background
 * thread. Its onPostExecute fills the banner, the total-point text, the end-of-scroll message and
 * the empty view, then copies the entries into the shared list and notifies the adapter. onScroll
 * records whether the last row is on screen, and onScrollStateChanged reads that flag to show the
 * end message once scrolling stops. Opening and finish use paired slide animations.
 */
package com.ha.mobi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ha.mobi.R;
import com.ha.mobi.adapter.CashLogAdapter;
import com.ha.mobi.data.CashLogData;
import com.ha.mobi.data.CashLogData.CashLogListData;
import com.ha.mobi.db.CashDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.template.HaActivity;
import com.ha.util.HaUtil;
import com.ha.util.ViewUtil;

import java.util.ArrayList;

public class CashLogActivity extends HaActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private CashLogAdapter saveReportAdapter; // 저장된 참여내역 어댑터
    private ListView saveReportListView; // 저장된 참여내역 리스트뷰
    /**
     * The adapter holds this same instance, so the list is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<CashLogData> saveReportList = new ArrayList<>(); // 저장된 참여내역 리스트
    private ImageView faqBanner; // 배너 이미지
    private TextView totalPoint; // 총 적립 포인트 텍스트
    private View bannerPane; // 배너 이미지 래핑 레이아웃
    /**
     * Written by onScroll and read by onScrollStateChanged when the list comes to rest.
     */
    boolean isLastItemVisible = false; // 마지막 아이템 보이는 상태 여부
    /**
     * Overwritten only when the server sends a non-empty message, so this default survives an
     * empty value.
     */
    private String scrollEndMsg = "마지막 적립 내역입니다."; // 마지막 스크롤 시 보여줄 메세지(기본 값)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Entrance half of the slide animation; finish applies the matching exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.do_nothing);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_log);

        saveReportListView = (ListView)findViewById(R.id.saveReportListView);
        saveReportAdapter = new CashLogAdapter(this, saveReportList);
        saveReportListView.setAdapter(saveReportAdapter);
        // The activity is its own scroll listener so it can track when the end of the list is
        // reached.
        saveReportListView.setOnScrollListener(this);

        // 배너 설정
        bannerPane = findViewById(R.id.faqBannerPane);
        faqBanner = (ImageView)findViewById(R.id.faqBanner);
        ((Button)findViewById(R.id.backButton)).setOnClickListener(this);
        ((Button)findViewById(R.id.exitButton)).setOnClickListener(this);
        totalPoint = (TextView)findViewById(R.id.totalPoint);

        // Runs after every view is looked up, because onPostExecute writes into those fields.
        loadCashLog();
    }

    // 적립내역 불러오기
    private void loadCashLog() {
        new AsyncTask<Object, Void, CashLogListData>() {
            Dialog dialog;

            @Override
            protected void onPreExecute() {// 다이얼로그 띄우고
                dialog = MobiUtil.showProgressDialog(CashLogActivity.this, "적립 내역을 불러오는 중입니다.\n잠시만 기다려주세요...", false);
            }

            @Override
            protected CashLogListData doInBackground(Object... objArr) {
                // A null return is treated as an error by onPostExecute, which closes the screen.
                return new CashDB(getApplicationContext()).getCashLogList(); // return으로 UI 스레드 전달
            }

            @Override
            protected void onPostExecute(final CashLogListData result) {
                // The dialog is dismissed before the canPostExecute check so it closes even when
                // the screen can no longer be updated.
                HaUtil.dismiss(dialog);
                if (!MobiUtil.canPostExecute(CashLogActivity.this)) {
                    return;
                }
                if(result == null) { // 에러상태인 경우
                    // Finishing the activity when the error dialog is dismissed means a failed
                    // load never leaves an empty list on screen.
                    HaUtil.showDialog(
                            CashLogActivity.this,
                            "서버 연결이 원활하지 않습니다.\n" +
                            "잠시 후에 다시 시도해주세요.")
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            CashLogActivity.this.finish();
                        }
                    });
                    return;
                }


                if(!TextUtils.isEmpty(result.bannerImg)) { // 배너 이미지
                    bannerPane.setVisibility(View.VISIBLE);
                    Glide.with(CashLogActivity.this).load(result.bannerImg).into(faqBanner);
                } else {
                    bannerPane.setVisibility(View.GONE);
                }

                // The press effect is set every time, but the banner only takes clicks when a URL
                // exists.
                ViewUtil.setClickEffect(faqBanner);
                if(!TextUtils.isEmpty(result.bannerUrl)) {
                    faqBanner.setEnabled(true);
                    // The listener captures the final result, so the link opened is the one from
                    // this load.
                    faqBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobiUtil.open(CashLogActivity.this, result.bannerUrl); // 배너 이미지 클릭 시 링크 열기
                        }
                    });

                } else {
                    faqBanner.setEnabled(false);
                }

                if(!TextUtils.isEmpty(result.totalPointMsg)) { // 총 적립 포인트 메세지
                    totalPoint.setVisibility(View.VISIBLE);
                    totalPoint.setText(ViewUtil.fromHtml(result.totalPointMsg));
                } else {
                    totalPoint.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(result.scrollEndMsg)) { // 마지막 스크롤 메세지 변경
                    scrollEndMsg = result.scrollEndMsg;
                }

                // Cleared before refilling so a repeat load does not add duplicate rows.
                saveReportList.clear();

                // 리스트가 없을 경우 빈 화면 표시
                TextView emptyView = (TextView)findViewById(R.id.emptyView);
                // Set before the null check below, so a response with no list still falls back to
                // the empty view.
                saveReportListView.setEmptyView(emptyView);
                if(!TextUtils.isEmpty(result.emptyMsg)) {
                    emptyView.setText(ViewUtil.fromHtml(result.emptyMsg));
                }

                if(result.cashLogList==null) {
                    return;
                }

                // Entries are copied one by one into the shared list, followed by a single adapter
                // refresh.
                for (int i = 0; i < result.cashLogList.size(); i++) {
                    saveReportList.add(result.cashLogList.get(i));
                }

                saveReportAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Back and exit both just close the screen, each with the slide-out animation from finish.
        switch(v.getId()) {
            case R.id.backButton: finish(); break;
            case R.id.exitButton: finish(); break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires once each time scrolling stops with the last row visible, not on every scroll
        // frame.
        if (scrollState == SCROLL_STATE_IDLE && isLastItemVisible && !TextUtils.isEmpty(scrollEndMsg)) { // 마지막 아이템일 때
            Toast.makeText(this, scrollEndMsg,Toast.LENGTH_SHORT).show(); // 마지막 스크롤 메세지 토스트 출력
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(saveReportList == null) {
            isLastItemVisible = false;
            return;
        }

        // Example: 20 rows, first visible 15, 5 visible gives 15 + 5 = 20 >= 20, so true; with 0
        // rows the flag stays false and no toast appears.
        isLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount; // 마지막 아이템 확인
    }

    // 애니메이션 적용
    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the slide-out-left exit applies as this screen closes.
        overridePendingTransition(R.anim.do_nothing, R.anim.slide_out_left);
    }

    // 액티비티 시작(다른 곳에서 호출)
    public static void start(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, CashLogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fromActivity.startActivity(intent);
    }
}
