/*
 * Shows notices in an expandable list, read in the background from PublicDB and parsed from a JSON
 * array. Parsing fills notiData and records which group, if any, matches the notice index in
 * showIdx; init then builds the adapter on the UI thread and, for a match, expands and scrolls to
 * that group. A result delivered to onActivityResult sets showIdx and, if the list is already
 * built, drops it and reloads so the requested notice opens. The back key is delegated to
 * BackHandler.
 */
package com.ha.mobi.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ha.mobi.R;
import com.ha.mobi.adapter.ExpandableAdapter;
import com.ha.mobi.data.NoticeData;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.BackHandler;
import com.ha.mobi.util.MobiUtil;
import com.ha.template.HaActivity;
import com.ha.util.BundleUtil;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends HaActivity {

    private ExpandableListView mListView;
    private ExpandableAdapter exAdapter;
    public ArrayList<NoticeData> notiData;
    private int showIdx;
    private int showGroupPosition;
    private BackHandler backPressCloseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        backPressCloseHandler = new BackHandler(getRootParent(), 3);

        load();
    }

    private void load() {
        // setNoticeData runs on the worker thread and writes the fields that init reads in
        // onPostExecute on the UI thread, so init only runs after the parse.
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Object... objects) {
                setNoticeData(new PublicDB(getRootParent()).getNotice());
                return null;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);

                init();
            }
        });


    }

    @Override
    public void onBackPressed() {
        backPressCloseHandler.onBackPressed();
    }

    private void init() {

        mListView = (ExpandableListView) findViewById(R.id.elv_list);
        exAdapter = new ExpandableAdapter(getRootParent(), notiData);
        mListView.setAdapter(exAdapter);
        mListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // Returning false keeps the default expand and collapse; the adapter is
                        // only told the tapped position.
                        exAdapter.setParentBgOnoff(groupPosition);
                        return false;
                    }
                });

        // A negative position means no requested notice was found, so no scroll is needed.
        if (showGroupPosition < 0) {
            return;
        }

        // Expansion is posted 100 ms after setAdapter; afterwards showIdx becomes -999 so a later
        // reload does not reopen the same notice unless a new index arrives.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.expandGroup(showGroupPosition);
                mListView.setSelectedGroup(showGroupPosition);
                showGroupPosition = 0;
                showIdx = -999;
            }
        }, 100);

    }

    private void setNoticeData(String data) {

        notiData = new ArrayList<NoticeData>();
        // -1 means no match; it stays so when the JSON fails to parse.
        showGroupPosition = -1;

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(data);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        if (jsonArray == null) {
            return;
        }

        // Walks the array from last to first, so list order is reversed: for three items, JSON
        // index 2 becomes group 0. Elements that are not objects are skipped.
        for (int i = jsonArray.length() - 1; i > -1; --i) {

            NoticeData noticeData = new NoticeData();

            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                noticeData.idx = jsonObject.optInt("idx");
                noticeData.subject = jsonObject.optString("subject");
                noticeData.contents = jsonObject.optString("contents");
                noticeData.reg_dat = jsonObject.optString("reg_date");
                noticeData.onoff = false;
                if (noticeData.idx == showIdx) {
                    noticeData.onoff = true;
                    // Taken before the add, so the current size is this item's group position.
                    showGroupPosition = notiData.size();
                }
                notiData.add(noticeData);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data == null)
            return;

        // Without an idx extra this becomes -999. If the list is not built yet, the value is only
        // stored for the next setNoticeData run.
        showIdx = BundleUtil.getInt(data.getExtras(), "idx", -999);

        if (notiData == null || exAdapter == null)
            return;

        // The adapter is detached before the list is cleared so the view no longer reads the data
        // being dropped.
        mListView.setAdapter((ExpandableListAdapter)null);
        notiData.clear();
        notiData = null;
        exAdapter = null;
        load();
    }
}
