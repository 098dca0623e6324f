/*
 * Hosts the board screens: four tab buttons above a fragment stack in R.id.container, where the
 * bottom fragment is a list and details and write forms are added on top. Other code never calls
 * the activity directly. It uses the static helpers at the end of the class, each of which sends a
 * local broadcast with one ACTION_ value. BoardActivityReceiver is registered in onCreate and
 * unregistered in onDestroy, both on the getRootParent() context, and turns each action into a tab
 * change or a fragment add or remove. Stack sizes exclude Glide's SupportRequestManagerFragment,
 * so the back key pops only board fragments and hands off to the parent activity once one remains.
 */
package com.ha.mobi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.data.BoardData;
import com.ha.mobi.db.BoardDB;
import com.ha.mobi.fragment.BoardDetailFragment;
import com.ha.mobi.fragment.BoardListFragment;
import com.ha.mobi.fragment.BoardWriteFragment;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.ProgressDialogTask;
import com.ha.template.HaFragmentActivity;
import com.ha.util.BundleUtil;
import com.ha.util.HaLog;
import com.ha.util.HaUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoardActivity extends HaFragmentActivity implements View.OnClickListener {

    /**
     * Every action here must also be added in BoardActivityReceiver.register, or broadcasts
     * carrying it are never delivered.
     */
    public static final String ACTION_SHOW_DETAIL_FRAGMENT = "com.ha.mobi.action.SHOW_DETAIL_FRAGMENT";
    public static final String ACTION_SHOW_WRITE_FRAGMENT = "com.ha.mobi.action.SHOW_WRITE_FRAGMENT";
    public static final String ACTION_SHOW_MODIFY_FRAGMENT = "com.ha.mobi.action.SHOW_MODIFY_FRAGMENT";
    public static final String ACTION_CHANGE_TAB = "com.ha.mobi.action.CHANGE_TAB";
    public static final String ACTION_CLOSE_FRAGMENT = "com.ha.mobi.action.CLOSE_FRAGMENT";
    public static final String ACTION_CLOSE_ALL_FRAGMENT = "com.ha.mobi.action.CLOSE_ALL_FRAGMENT";
    
    /**
     * Set in init and fetched again in onBackPressed. Every stack operation goes through it.
     */
    private FragmentManager fragManager;
    
    private BoardActivityReceiver mReceiver;

    /**
     * The list order defines the tab indexes: 0 all, 1 get, 2 give, 3 chat. changeTab(int) and
     * onClick depend on this order.
     */
    private ArrayList<View> tabs = new ArrayList<View>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(mReceiver == null) {
        	mReceiver = new BoardActivityReceiver();
        }
        // The receiver is registered on the root parent's context, not this activity, and
        // onDestroy must unregister it with that same context.
        mReceiver.register(getRootParent());
        
        setContentView(R.layout.activity_board);
        init();
    }
    
    /**
     * Clears the highlight on all four tabs, marks tab 0 as active and adds its list as the first
     * fragment. That list is the one fragment that back presses and closeAllFragment never remove.
     */
    private void init(){
        tabs.add(findViewById(R.id.allTabButton));
        tabs.add(findViewById(R.id.getTabButton));
        tabs.add(findViewById(R.id.giveTabButton));
        tabs.add(findViewById(R.id.chatTabButton));
        
        for(int i=0; i<tabs.size(); i++) {
            tabs.get(i).setOnClickListener(this);
            tabs.get(i).setActivated(false);
        }
        tabs.get(0).setActivated(true);
        
        fragManager = getSupportFragmentManager();
        
        // Added rather than replaced, so this list becomes the bottom of the stack that
        // countBoardFragments measures.
        addFragment(new BoardListFragment(0));
    }
    

    private void closeAllFragment() {
        // Closes every fragment except the bottom board fragment; Glide's helper is not counted.
        closeFragment(countBoardFragments()-1);
    }

    /**
     * Walks every fragment the manager currently holds and skips Glide's invisible request-manager
     * fragment, so the result is the number of board screens stacked.
     */
    private int countBoardFragments() {
        int count = 0;
        for(Fragment frag : fragManager.getFragments()) {
            if(!(frag instanceof SupportRequestManagerFragment)) count++;
        }
        return count;
    }
    
    private void closeFragment() {
        closeFragment(1);
    }
    
    /**
     * Removes the top size fragments, counting from the end of getFragments(). Each Glide helper
     * met on the way is removed too, but it adds one to size so it does not use up the count.
     * Example: with [list, detail, Glide] and size 1, step 1 takes Glide and raises size to 2, and
     * step 2 takes the detail, so the list stays.
     */
    private void closeFragment(int size) {
    	HaLog.d();
        // Guards the case closeAllFragment produces when at most one board fragment exists: the
        // count is then 0 or negative, and nothing is removed.
        if(size <= 0) return;
        
        FragmentTransaction ft = fragManager.beginTransaction();
        List<Fragment> fragmentList = fragManager.getFragments();
        
        for(int i=1 ; i<=size; i++) {
            Fragment frag = fragmentList.get(fragmentList.size()-i);
            
            // Glide 관리용 Fragment는 닫을 개수에 포함하지 않음
            if(frag instanceof SupportRequestManagerFragment) {
                size++;
            }
            ft.remove(frag);
        }
        // commitAllowingStateLoss lets this run from a broadcast even after the activity's state
        // has been saved, instead of throwing, at the cost of the change possibly being lost on
        // restore.
        ft.commitAllowingStateLoss();
    }
    
    /**
     * Trims the stack to the bottom fragment, then replaces the container's contents with a new
     * list for the tab. The two transactions are committed in this order. tab indexes tabs
     * directly, so only 0 to 3 are valid.
     */
    private void changeTab(int tab) {
        closeAllFragment();
        
        changeFragment(new BoardListFragment(tab));
        
        for(int i=0; i<tabs.size(); i++) {
            tabs.get(i).setActivated(false);
        }
        tabs.get(tab).setActivated(true);
    }
    
    /**
     * For a board code instead of an index. Only "chat" highlights a tab, index 3. Any other code,
     * or an empty one, leaves every tab inactive.
     */
    private void changeTab(String bcode) {
        closeAllFragment();
        
        changeFragment(new BoardListFragment(bcode));
        for(int i=0; i<tabs.size(); i++) {
            tabs.get(i).setActivated(false);
        }
        if(!TextUtils.isEmpty(bcode) && bcode.equals("chat")){
            tabs.get(3).setActivated(true);
        }
    }
    
    

    private void showModifyFragment(BoardData data, String bcode) {
        addFragment(new BoardWriteFragment(data, bcode));
    }
    
    private void showDetailFragment(BoardData data, String bcode) {
        addFragment(new BoardDetailFragment(data, bcode));
    }

    /**
     * Starts a new post already filled with the signed-in user's id and nickname, taken from
     * MobiApplication's static fields, along with the given type.
     */
    private void showWriteFragment(int type){
        BoardData data = new BoardData();
        data.userid = MobiApplication.USER_ID;
        data.nickname = MobiApplication.USER_NICK;
        data.type = type;
        addFragment(new BoardWriteFragment(data));
    }

    /**
     * This path sets no author fields, only the board code passed to the fragment.
     */
    private void showWriteFragment(String boardCode){
        addFragment(new BoardWriteFragment(new BoardData(), boardCode));
    }
    
    /**
     * Stacks the fragment on top of the current ones in R.id.container. The commit is scheduled
     * rather than run at once, so the count logged after it need not include the new fragment yet.
     */
    private void addFragment(Fragment fragment) {
    	HaLog.d("fragManager.getFragments().size() : " + fragManager.getFragments().size());
        FragmentTransaction ft = fragManager.beginTransaction();
        ft.add(R.id.container, fragment);
        ft.commitAllowingStateLoss();
        HaLog.d("fragManager.getFragments().size() : " + fragManager.getFragments().size());
    }

    /**
     * replace removes every fragment already in the container, list included, before adding the
     * new one.
     */
    private void changeFragment(Fragment fragment){
        FragmentTransaction ft = fragManager.beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commitAllowingStateLoss();
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.allTabButton:
                changeTab(0);
                break;
            case R.id.getTabButton:
                changeTab(1);
                break;
            case R.id.giveTabButton:
                changeTab(2);
                break;
            case R.id.chatTabButton:
                changeTab("chat");
                break;
        }
    }
    

    
    /**
     * Loads the post off the UI thread behind a progress dialog. With a board code it queries that
     * board for idx. Without one it looks idx up as a shared item and takes the first match. The
     * call in onPostExecute picks the BoardData overload, which adds the detail fragment.
     */
    private void showDetailFragment(final String idx, final String bcode) {
        
        new ProgressDialogTask<BoardData>(getRootParent(), "로딩 중입니다.") {
            @Override
            protected BoardData doInBackground(Object... params) {
                if(!TextUtils.isEmpty(bcode)){
                    return new BoardDB(getContext()).getBoard(bcode, idx);
                }else{
                    ArrayList<BoardData> userShareArray = new BoardDB(getContext()).getShare(""+idx);
                    if(userShareArray!=null&&userShareArray.size()>0){
                        return userShareArray.get(0);
                    }
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(BoardData result) {
                super.onPostExecute(result);
                // A null result or an idx below 1 means nothing was found. The user gets a message
                // and no fragment is added.
                if(result == null || result.idx < 1) {
                    MobiUtil.showDialog(BoardActivity.this.getRootParent(), "존재하지 않는 게시물입니다.");
                    return;
                }
                
                showDetailFragment(result, bcode);
            };
        }.execute();

    }
    
    @Override
    protected void onDestroy() {
        // Unregisters on the same root-parent context used in onCreate, so broadcasts stop
        // reaching this destroyed instance.
        HaUtil.unregisterLocalBroadcast(getRootParent(), mReceiver);
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        fragManager = getSupportFragmentManager();
        HaLog.d("fragManager.getFragments().size() : " + fragManager.getFragments().size());
        // With two or more board fragments only the top one is popped. With one left, the key goes
        // to the embedding activity returned by getParent().
        if(countBoardFragments() > 1 ) {
            closeFragment();
        } else {
            getParent().onBackPressed();
        }
    }
    
    
    public class BoardActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Dispatches on the action. Each branch reads only the extras that the matching static
        	// helper below puts in.
        	if (intent == null) return;
        	
        	if (intent.getAction().equals(ACTION_CHANGE_TAB)) {
        		Bundle extras = intent.getExtras();
        		// A missing "tab" extra reads as -1, which selects the board-code path.
        		// changeTab(Context, String) relies on this by never putting "tab".
        		int tab = BundleUtil.getInt(extras, "tab", -1);
        		String bcode = extras.getString("bcode");
        		if(tab != -1){
        			changeTab(tab);
        		}else{
        			changeTab(bcode);
        		}
        	} else if (intent.getAction().equals(ACTION_SHOW_DETAIL_FRAGMENT)) {
        		// The instanceof check leaves boardData null for a missing or foreign extra.
        		Serializable data = intent.getSerializableExtra("data");
        		BoardData boardData = null;
        		if(data!=null && data instanceof BoardData)
        			boardData = (BoardData)data;
                String bcode = intent.getStringExtra("bcode");
                String idx = intent.getStringExtra("idx");
                // A non-empty idx wins and triggers a background load. Only when it is absent is
                // the serialized post shown directly.
                if(!TextUtils.isEmpty(idx)){
                    showDetailFragment(idx,bcode);
                }else {
                    showDetailFragment(boardData, bcode);
                }

        	} else if(intent.getAction().equals(ACTION_SHOW_WRITE_FRAGMENT)) {
                String boardCode = intent.getStringExtra("bcode");
                // A missing "type" extra reads as -1. Then the board-code form is used, as
                // showWrite(Context, String) sends.
                int type = BundleUtil.getInt(intent.getExtras(), "type", -1);
                if(type!=-1){
                    showWriteFragment(type);
                }else {
                    showWriteFragment(boardCode);
                }

            } else if(intent.getAction().equals(ACTION_SHOW_MODIFY_FRAGMENT)){
                Serializable data = intent.getSerializableExtra("data");
                BoardData boardData = null;
                if(data!=null && data instanceof BoardData)
                    boardData = (BoardData)data;
                String bcode = intent.getStringExtra("bcode");
        	    showModifyFragment(boardData, bcode);

            } else if (intent.getAction().equals(ACTION_CLOSE_FRAGMENT)) {
            	closeFragment();
        		
        	} else if (intent.getAction().equals(ACTION_CLOSE_ALL_FRAGMENT)) {
        		 closeAllFragment();
        	} 
        	
        }
        
        /**
         * Filters on all six ACTION_ values, and delivery is through HaUtil's local broadcast
         * helper.
         */
        public void register(Context context) {
        	IntentFilter intentFilter = new IntentFilter();
        	intentFilter.addAction(ACTION_CHANGE_TAB);
        	intentFilter.addAction(ACTION_SHOW_DETAIL_FRAGMENT);
        	intentFilter.addAction(ACTION_SHOW_WRITE_FRAGMENT);
        	intentFilter.addAction(ACTION_SHOW_MODIFY_FRAGMENT);
            intentFilter.addAction(ACTION_CLOSE_FRAGMENT);
            intentFilter.addAction(ACTION_CLOSE_ALL_FRAGMENT);
        	HaUtil.registerLocalBroadcast(context, this, intentFilter);
        }
    }

    
    /**
     * Posting a broadcast is how other classes drive the activity. The receiver handles it on its
     * own without a direct reference.
     */
    public static void closeFragment(Context context) {
        Intent intent = new Intent(ACTION_CLOSE_FRAGMENT);
        intent.setClass(context, BoardActivity.BoardActivityReceiver.class);
        HaUtil.sendLocalBroadcast(context, intent);
    }
    
    public static void closeAllFragment(Context context) {
        Intent intent = new Intent(ACTION_CLOSE_ALL_FRAGMENT);
        intent.setClass(context, BoardActivity.BoardActivityReceiver.class);
        HaUtil.sendLocalBroadcast(context, intent);
    }
    
    /**
     * Empty values are left out, so an empty idx reaches the receiver as missing and falls to the
     * data path, which here has no data.
     */
    public static void showDetail(Context context, String idx, String bcode) {
        Intent intent = new Intent(ACTION_SHOW_DETAIL_FRAGMENT);
        intent.setClass(context, BoardActivity.BoardActivityReceiver.class);
        if(!TextUtils.isEmpty(idx)) {
            intent.putExtra("idx", idx);
        }
        if(!TextUtils.isEmpty(bcode)) {
            intent.putExtra("bcode", bcode);
        }
        HaUtil.sendLocalBroadcast(context, intent);
    }
    /**
     * A null data is not put, so the receiver passes null to showDetailFragment(BoardData,
     * String).
     */
    public static void showDetail(Context context, BoardData data, String bcode) {
        Intent intent = new Intent(ACTION_SHOW_DETAIL_FRAGMENT);
        intent.setClass(context, BoardActivity.BoardActivityReceiver.class);
        if(data != null) {
            intent.putExtra("data", data);
        }
        if(!TextUtils.isEmpty(bcode)) {
            intent.putExtra("bcode", bcode);
        }
        HaUtil.sendLocalBroadcast(context, intent);
    }
    
    /**
     * Always sets "tab", even to -1. Passing -1 therefore makes the receiver fall back to a
     * missing bcode.
     */
    public static void changeTab(Context context, int tab) {
        Intent intent = new Intent(context, BoardActivity.BoardActivityReceiver.class);
        intent.setAction(ACTION_CHANGE_TAB);
        intent.putExtra("tab", tab);
        HaUtil.sendLocalBroadcast(context, intent);
    }
    
    public static void changeTab(Context context, String bcode) {
        Intent intent = new Intent(context, BoardActivity.BoardActivityReceiver.class);
        intent.setAction(ACTION_CHANGE_TAB);
        intent.putExtra("bcode", bcode);
        HaUtil.sendLocalBroadcast(context, intent);
    }
    
    public static void showWrite(Context context, String bcode) {
        Intent intent = new Intent(context, BoardActivityReceiver.class);
        intent.setAction(ACTION_SHOW_WRITE_FRAGMENT);
        intent.putExtra("bcode", bcode);
        HaUtil.sendLocalBroadcast(context, intent);
    }
    public static void showWrite(Context context, int type) {
        Intent intent = new Intent(context, BoardActivityReceiver.class);
        intent.setAction(ACTION_SHOW_WRITE_FRAGMENT);
        intent.putExtra("type", type);
        HaUtil.sendLocalBroadcast(context, intent);
    }
    

    
    /**
     * Unlike showDetail, data is put even when it is null, and the receiver then opens the write
     * form with a null post.
     */
    public static void showModify(Context context, BoardData data, String bcode) {
        Intent intent = new Intent(context, BoardActivityReceiver.class);
        intent.setAction(ACTION_SHOW_MODIFY_FRAGMENT);
        intent.putExtra("data", data);
        if(!TextUtils.isEmpty(bcode)){
            intent.putExtra("bcode", bcode);
        }
        HaUtil.sendLocalBroadcast(context, intent);
    }
}
