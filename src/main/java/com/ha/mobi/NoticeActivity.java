/*
 * Shows notices as an expandable list: the notice JSON array from PublicDB is turned into
 * NoticeData items in reverse order and handed to ExpandableAdapter. A group click tells the
 * adapter which group was tapped and lets the list expand or collapse it as usual. Back presses go
 * to BackHandler instead of closing the screen directly.
 */
package com.ha.mobi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.ha.mobi.adapter.ExpandableAdapter;
import com.ha.mobi.data.NoticeData;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.util.BackHandler;
import com.ha.mobi.util.MobiUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends Activity {

	private BackHandler backPressCloseHandler;
	
	private ExpandableAdapter exAdapter;
	private ExpandableListView mListView;
	public ArrayList<NoticeData> NotiData;
	
	private int TabTag;

	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		MobiUtil.initStrictMode();
		
		backPressCloseHandler = new BackHandler(this, 3);
		
		NotiData = new ArrayList<NoticeData>();
		
		init();
	}

	@Override
	public void onBackPressed() {
		backPressCloseHandler.onBackPressed();
	}
	
	private void init(){
		// The TabTag extra must hold a number; a missing or non-numeric value makes parseInt throw
		// out of onCreate.
		String strTag = getIntent().getStringExtra("TabTag");
		TabTag = Integer.parseInt(strTag);
		// A JSON error is only logged; notices parsed before it stay in the list and the screen
		// still opens.
		try {
			String json = new PublicDB(this).getNotice();
			SetNoticeData(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Must run before setAdapter, since this is what assigns mListView.
		setLayout();
		
		exAdapter = new ExpandableAdapter(NoticeActivity.this, NotiData);
		mListView.setAdapter(exAdapter);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false leaves expanding and collapsing to the list itself.
				exAdapter.setParentBgOnoff(groupPosition);
				return false;
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return false;
			}
		});
		mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				
			}
		});
		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				
			}
		});
	}
	private void SetNoticeData(String Json) throws JSONException{
		
		JSONArray jArr=new JSONArray(Json);
		
	
		// Walks from the last element to the first, so the JSON's last notice is shown first;
		// three elements are read as 2, 1, 0.
		for(int i=jArr.length()-1;i>-1;i--){
			NoticeData addData = new NoticeData();
		
			JSONObject order=jArr.getJSONObject(i);

			// A missing key throws JSONException and ends the loop at that element.
			addData.idx = order.getInt("idx");
			addData.subject = order.getString("subject");
			addData.contents = order.getString("contents");
			addData.reg_dat = order.getString("reg_date");

			// Every notice starts with onoff false.
			addData.onoff = false;
			
			NotiData.add(addData);
		}
	}

	/**
	 * Builds one NoticeData from the given values, the same fields SetNoticeData fills from JSON.
	 */
	NoticeData createData(int idx, String subject,String contents, String reg_dat, boolean onoff){
		NoticeData addData = new NoticeData();
		
		addData.idx = idx;
		addData.subject = subject;
		addData.contents = contents;
		addData.reg_dat = reg_dat;
		addData.onoff = onoff;
		
		return addData;
	}
	
	private void setLayout() {
		mListView = (ExpandableListView) findViewById(R.id.elv_list);
	}
}
