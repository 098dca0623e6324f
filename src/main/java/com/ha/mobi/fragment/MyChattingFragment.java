/*
 * Shows one of two lists of the user's chatting relations, received 1:1 invites or blocked
 * members, picked by a page type that is also kept in the fragment's arguments. onCreateView
 * chooses the adapter and empty text for that type, wires the block form on the block page and
 * calls reload, which fetches the list in the background and refills the adapter on the main
 * thread. Row buttons come back through onItemClick, where accept, decline, block and unblock each
 * start a background task and then reload the list or drop the row. A restrict overlay can cover
 * the list, and its text and the accept progress text are fetched from PublicDB while the view is
 * built.
 */
package com.ha.mobi.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.R;
import com.ha.mobi.activity.ChattingPopupActivity;
import com.ha.mobi.adapter.MyChattingBlockAdapter;
import com.ha.mobi.adapter.MyChattingInviteAdapter;
import com.ha.mobi.data.ChattingData;
import com.ha.mobi.db.ChattingDB;
import com.ha.mobi.db.MemberDB;
import com.ha.mobi.db.PublicDB;
import com.ha.mobi.db.PushDB;
import com.ha.mobi.util.MobiUtil;
import com.ha.template.BaseCustomAdapter;
import com.ha.template.HaFragment;
import com.ha.util.HaLog;
import com.ha.util.HaUtil;
import com.ha.util.ResponseHelper;
import com.ha.util.ViewUtil;

import java.util.ArrayList;

public class MyChattingFragment extends HaFragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreateView to the invite or the block adapter. Both hold ChattingData, so reload
     * and onItemClick use it without knowing which one it is.
     */
    private BaseCustomAdapter<ChattingData, ?> mAdapter;
    private ListView mListView;
    private EditText blockInput;
    /**
     * Progress text for the accept action. onCreateView may replace it with a fetched text, so an
     * accept tapped before that fetch finishes shows this default.
     */
    private String okLoadingMsg = "채팅 정보를 불러오고 있습니다...";
    public static final String PAGE_TYPE_INVITE_LIST_STRING = "invite";
    public static final String PAGE_TYPE_BLOCK_LIST_STRING = "block";
    private String pageType;
    /**
     * Remembered so that a call to setRestrictPaneVisible made before the view exists still takes
     * effect when onCreateView applies it.
     */
    private boolean restrictPaneVisible;

    public MyChattingFragment() {
    }

    /**
     * pageType must be one of the two PAGE_TYPE constants. onCreateView creates an adapter only
     * for those two values and then uses it. It is kept in the arguments too, so a fragment that
     * the system rebuilds with the empty constructor shows the same page.
     */
    public MyChattingFragment(String pageType) {

        this.pageType = pageType;
        Bundle arguments = new Bundle();
        arguments.putString("pageType", pageType);
        setArguments(arguments);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_chatting;
    }

    @Override
    protected void onCreateView() {
        // Arguments win over the constructor field, so a rebuilt fragment gets its page type back.
        // With no arguments, the value the constructor set stays.
        if (getArguments() != null) pageType = getArguments().getString("pageType");
        if (pageType.equals(PAGE_TYPE_INVITE_LIST_STRING)) {
            findViewById(R.id.blockPane).setVisibility(View.GONE);
        } else if (pageType.equals(PAGE_TYPE_BLOCK_LIST_STRING)) {
            findViewById(R.id.blockPane).setVisibility(View.VISIBLE);
            blockInput = (EditText) findViewById(R.id.blockInput);

            ViewUtil.setClickEffect(findViewById(R.id.blockButton));

            findViewById(R.id.blockButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockUser();

                }
            });

        }


        // The adapter and the empty-view text follow the same page type. The emptyViewPane
        // attached below is what the list shows when the adapter has no rows.
        if (PAGE_TYPE_INVITE_LIST_STRING.equals(pageType)) {
            mAdapter = new MyChattingInviteAdapter(getActivity());
            ((TextView) findViewById(R.id.emptyView)).setText("받은 1:1 채팅 초대가 없습니다.");
        } else if (PAGE_TYPE_BLOCK_LIST_STRING.equals(pageType)) {
            mAdapter = new MyChattingBlockAdapter(getActivity());
            ((TextView) findViewById(R.id.emptyView)).setText("차단한 회원이 없습니다.");
        }
        // Row buttons report back through onItemClick with the tapped button's view, and
        // onItemClick switches on that view's id.
        mAdapter.setOnItemClickListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);

        mListView.setEmptyView(findViewById(R.id.emptyViewPane));

        HaLog.d();

        // Starts the first load. reload returns at once if MobiUtil.canPostExecute rejects the
        // attached activity.
        reload();

        // Swallow touches so the list below the restrict pane can't be used
        findViewById(R.id.restrictPane).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Applies any visibility that was asked for before the view existed.
        setRestrictPaneVisible(restrictPaneVisible);
        // Reads texts stored under my_chatting_fragment. Only non-empty values replace the
        // defaults, so a missing entry keeps the built-in accept progress text and the layout's
        // restrict text.
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Object... params) {
                return new PublicDB(getAttachedActivity()).getBundle("my_chatting_fragment");
            }

            @Override
            protected void onPostExecute(Bundle result) {
                super.onPostExecute(result);
                String okLoadingMsg = result.getString("chatting_popup_ok_loading_msg");
                if (!TextUtils.isEmpty(okLoadingMsg)) {
                    MyChattingFragment.this.okLoadingMsg = okLoadingMsg;
                }
                String restrictMsg = result.getString("restrict_msg");
                if (!TextUtils.isEmpty(restrictMsg)) {
                    ((TextView) findViewById(R.id.restrictText)).setText(restrictMsg);
                }
            }
        });
    }


    /**
     * Toggles the overlay. While it is visible, it swallows every touch on the list beneath. Asked
     * before the page's view is built, it is kept, and onCreateView applies it.
     */
    public void setRestrictPaneVisible(boolean isVisible) {
        restrictPaneVisible = isVisible;
        if (findViewById(R.id.restrictPane) == null)
            return;
        if (isVisible)
            findViewById(R.id.restrictPane).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.restrictPane).setVisibility(View.GONE);
    }


    /**
     * Replaces the whole list with a fresh load for the current page type. The adapter is cleared
     * before the new rows are added, so rows never pile up across reloads. This matters because
     * reload runs on creation, on each visible hint and after block and accept actions.
     */
    public void reload() {
        HaLog.d();

        if (!MobiUtil.canPostExecute(getAttachedActivity()))
            return;

        HaUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, ArrayList<ChattingData>>() {
            @Override
            protected ArrayList<ChattingData> doInBackground(Object... params) {
                return (new ChattingDB(getAttachedActivity())).loadMyChattingDataList(pageType);
            }

            @Override
            protected void onPostExecute(ArrayList<ChattingData> result) {
                super.onPostExecute(result);
                mAdapter.clear();

                if (result != null) {
                    for (ChattingData data : result)
                        mAdapter.add(data);

                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Blocks a member by nickname in two background steps. The first resolves the typed nickname
     * to a user id and asks ChattingDB how the block applies; an empty id is turned into result
     * -1. A non-negative code leads to the second task, which may run only after the user answers
     * block_msg. A negative or unparsable code shows msg or a default connection error.
     */
    private void blockUser() {
        // Every space is removed, so "a b" and " ab " both look up "ab".
        final String usernick = blockInput.getText().toString().replace(" ", "").trim();
        final Dialog dialog = MobiUtil.showProgressDialog(getActivity(), "처리 중입니다...", false);
        MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
            // Written in doInBackground and read later by the nested task, which sends its pushes
            // to this id.
            String userid;
            @Override
            protected Bundle doInBackground(Object... params) {
                Bundle result = new MemberDB(getAttachedActivity()).getUseridByUserNick(usernick, "chatting_block");
                userid = result.getString("data");
                // Result -1 sends onPostExecute down the error branch, which shows the lookup's
                // msg if the bundle carried one.
                if (TextUtils.isEmpty(userid)) {
                    result.putString("result", "-1");
                    return result;
                }

                return new ChattingDB(getAttachedActivity()).checkChattingBlock(userid);
            }

            @Override
            protected void onPostExecute(final Bundle result) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                // Stays -1 when the result entry is missing or not a number, so those cases take
                // the error branch too.
                int resultCode = -1;
                try {
                    resultCode = Integer.parseInt(result.getString("result"));
                } catch (Exception e) {
                }
                final String msg = result.getString("msg");
                Log.e("test1", String.valueOf(msg));
                final String blockMsg = result.getString("block_msg");
                final String loadingMsg = result.getString("loading_msg");

                // Codes 0, 1 and 2 each pick an action in the nested doInBackground. Any other
                // non-negative code does no work there, but the input is still cleared, the list
                // reloaded and the done message shown.
                if (resultCode >= 0) {
                    final int blockResult = resultCode;
                    final AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
                        Dialog dialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                            // Falls back to a generic processing text when the server sent no
                            // loading_msg.
                            if (TextUtils.isEmpty(loadingMsg))
                                dialog = MobiUtil.showProgressDialog(getAttachedActivity(), "처리 중입니다...");
                            else
                                dialog = MobiUtil.showProgressDialog(getAttachedActivity(), loadingMsg);
                        }

                        @Override
                        protected Void doInBackground(Object... params) {
                            // Code 0 only blocks. Code 1 only pushes a notice to the other member.
                            // Code 2 pushes a leave notice, then blocks. Each push goes to the
                            // userid that the first task resolved.
                            if (blockResult == 0) {

                                new ChattingDB(getAttachedActivity()).blockChattingUser(usernick);

                            } else if (blockResult == 1) {
                                new PushDB(getAttachedActivity()).sendPush(userid, "MOBI", "[" + MobiApplication.USER_NICK + "]님에게 초대할 수 없습니다.", "mobi://", "chatting", "3");

                            } else if (blockResult == 2) {
                                new PushDB(getAttachedActivity()).sendPush(userid, "MOBI", "[" + MobiApplication.USER_NICK + "]님이 나가셨습니다.", "mobi://?chatting=" + MobiApplication.USER_ID, "chatting", "4");
                                new ChattingDB(getAttachedActivity()).blockChattingUser(usernick);
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();

                            // Clears the field and reloads so that the newly blocked member shows
                            // in the list.
                            blockInput.setText("");
                            reload();

                            Log.e("test2", String.valueOf(msg));

                            // Shows the server's msg, or else a default text that names usernick.
                            if (TextUtils.isEmpty(msg))
                                MobiUtil.showDialog(getActivity(), "[" + usernick + "]님을 차단하였습니다.");
                            else
                                MobiUtil.showDialog(getActivity(), msg);
                        }
                    };
                    // With a block_msg, the user sees it first and the task starts from that
                    // dialog's listener. Without one, the task runs at once.
                    if (TextUtils.isEmpty(blockMsg))
                        MobiUtil.parallelExecuteAsyncTask(task);
                    else
                        MobiUtil.showDialog(getActivity(), blockMsg, dialogInterface -> MobiUtil.parallelExecuteAsyncTask(task));
                } else {
                    if (TextUtils.isEmpty(msg))
                        MobiUtil.showDialog(getActivity(), "서버와의 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.");
                    else
                        MobiUtil.showDialog(getActivity(), msg);

                }
            }
        });
    }

    /**
     * Reloads each time the page is reported visible to the user, so the list picks up changes
     * made while it was hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        HaLog.d();

        if (isVisibleToUser)
            reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id ) {
        // mAdapter stays null until onCreateView has run.
        if (mAdapter == null)
            return;

        final ChattingData data = mAdapter.getItem(position);

        switch (view.getId()) {
            // Accept keeps the row on screen. The first callback only dismisses the dialog; the
            // second dismisses it and reloads the list.
            case R.id.okButton: {
                final Dialog dialog = MobiUtil.showProgressDialog(getActivity(), okLoadingMsg, false);
                ChattingPopupActivity.getOkTask(getActivity(), data.userid, new Runnable() {
                    @Override
                    public void run() {
                        HaUtil.dismiss(dialog);
                    }
                }, () -> {
                    HaUtil.dismiss(dialog);
                    reload();
                }).execute();
            }
            break;
            // Decline removes the row at once and runs the decline task with no callback, so the
            // row stays gone until a later reload rebuilds the list.
            case R.id.noButton: {
                mAdapter.remove(position);
                mAdapter.notifyDataSetChanged();
                MobiUtil.parallelExecuteAsyncTask(ChattingPopupActivity.getNoTask(getAttachedActivity(), data.userid, null));
            }
            break;
            // Block also drops the row locally before its task runs. The reload posted first
            // finishes later on the main thread and replaces the list with what ChattingDB then
            // returns.
            case R.id.blockButton: {
                reload();
                mAdapter.remove(position);
                mAdapter.notifyDataSetChanged();
                MobiUtil.parallelExecuteAsyncTask(ChattingPopupActivity.getBlockTask(getAttachedActivity(), data.userid, null));
            }
            break;
            // Unblock removes the row only after ResponseHelper reports success, using the
            // position captured when the row was tapped.
            case R.id.unblockButton: {
                HaUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, Bundle>() {
                    @Override
                    protected Bundle doInBackground(Object... params) {
                        return new ChattingDB(getAttachedActivity()).unblockChattingUser(data.targetUserid);
                    }

                    @Override
                    protected void onPostExecute(Bundle result) {
                        super.onPostExecute(result);
                        ResponseHelper.with(getAttachedActivity())
                                .completed(new ResponseHelper.OnSuccessedListener() {
                                    @Override
                                    public void onSuccessed(Context context, int flag, Bundle result) {
                                        if (mAdapter == null)
                                            return;

                                        mAdapter.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }).execute(result);
                    }
                });
            }
            break;
        }
    }
}
