/*
 * A withdrawal dialog that turns points into a cash request. The constructor hides the form and
 * disables the yes button while CashDB loads the user's cash data in the background. It closes
 * with a toast if that data, its idx or its accountData is missing, and otherwise builds the form
 * in initView. Pressing yes clears old errors and validates the input in checkInputData. A valid
 * form fetches a confirmation message from the server and shows it with this dialog as listener,
 * and onOk then sends the actual withdrawal request.
 */
package com.ha.mobi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.mobi.R;
import com.ha.mobi.adapter.HintSpinnerAdapter;
import com.ha.mobi.board.util.ProgressDialogTask;
import com.ha.mobi.data.CashUserData;
import com.ha.mobi.data.DBResultData;
import com.ha.mobi.db.CashDB;
import com.ha.mobi.util.DBBundleExecutor;
import com.ha.mobi.util.MobiUtil;

import java.text.DecimalFormat;

public class AccountDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener, ConfirmListener  {
	private static final int OK = 0;
	/**
	 * Result codes of checkInputData; showError maps each non-OK code to a message and the field
	 * to highlight.
	 */
	private static final int NEED_BANK = 1, NEED_ACCOUNT = 2, NEED_BANK_MASTER = 3, NEED_AMMOUNT = 4, MORE_AMMOUNT = 5, TOO_MUCH_AMMOUNT = 6, NOT_MATCH_UNIT_AMMOUNT = 7;
	private Spinner bankSpinner;
	private ArrayAdapter<String> bankAdapter;
	private EditText bankInput, accountInput, bankMasterInput, ammountPointInput;
	private String[] bankArray;
	/**
	 * Groups thousands with commas, so 1234567 is shown as "1,234,567".
	 */
	DecimalFormat df = new DecimalFormat("###,###");
	private TextView havePoint, ammountCash;
	private CashUserData userData;
	private Activity mActivity;

	public AccountDialog(Activity context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mActivity = context;

		setContentView(R.layout.dialog_account);

		Rect displayRectangle = new Rect();

		Window window = context.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		// Copies the dialog's current window attributes and changes only the height, so the dialog
		// wraps its content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		Window wnd = getWindow();
		wnd.setAttributes(lp);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// Until the data arrives, the form is hidden and the yes button disabled, so
				// requestWithdraw can never run against a null userData.
				findViewById(R.id.contents).setVisibility(View.GONE);
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
				findViewById(R.id.yes).setEnabled(false);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				userData = new CashDB(getContext()).getCashUserDate();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// All three failures (no data, empty idx, no accountData) close the dialog with
				// the same toast, because initView and the validation both read
				// userData.accountData.
				if (userData == null) {
					MobiUtil.dismiss(AccountDialog.this);					
					Toast.makeText(getContext(), "출금 정보를 가져올수 없습니다.\n잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(userData.idx)) {
						MobiUtil.dismiss(AccountDialog.this);						
						Toast.makeText(getContext(), "출금 정보를 가져올수 없습니다.\n잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
					} else {						
						if (userData.accountData == null) {
							MobiUtil.dismiss(AccountDialog.this);								
							Toast.makeText(getContext(), "출금 정보를 가져올수 없습니다.\n잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
						} else {
						
							initView(getContext());
							findViewById(R.id.contents).setVisibility(View.VISIBLE);
							findViewById(R.id.progress).setVisibility(View.GONE);		
							findViewById(R.id.yes).setEnabled(true);
						}
					}
				}				
			}
		}.execute();
	}

	/**
	 * Last text this dialog wrote into the amount field. onTextChanged compares against it to tell
	 * its own setText apart from user typing.
	 */
	String usePoint = "";

	private void initView(Context context) {
		bankArray = context.getResources().getStringArray(R.array.bank);
		bankSpinner = (Spinner) findViewById(R.id.bankSpinner);
		bankSpinner.setOnItemSelectedListener(this);

		bankAdapter = new ArrayAdapter<String>(context, R.layout.item_spinner, bankArray);
		bankAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		HintSpinnerAdapter adapter = new HintSpinnerAdapter(bankAdapter, R.layout.item_spinner_hint, mActivity);

		bankSpinner.setAdapter(adapter);

		bankInput = (EditText) findViewById(R.id.bankInput);
		accountInput = (EditText) findViewById(R.id.accountInput);
		bankMasterInput = (EditText) findViewById(R.id.bankMasterInput);

		havePoint = (TextView) findViewById(R.id.havePoint);
		ammountCash = (TextView) findViewById(R.id.ammount);

		havePoint.setText(df.format(userData.remainPoint));
		ammountCash.setText(df.format(0));

		ammountPointInput = ((EditText) findViewById(R.id.ammountPointInput));
		ammountPointInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing "12345" differs from usePoint, so it is parsed and reformatted to
				// "12,345". The setText below fires onTextChanged again with "12,345", which now
				// equals usePoint and is ignored; without this check the listener would recurse.
				if (!s.toString().equals(usePoint)) {
					long point = 0;
					if (TextUtils.isEmpty(s.toString()))
						usePoint = "0";
					else {
						point = Long
								.parseLong(s.toString().replaceAll(",", ""));
						usePoint = df.format(point);
					}

					// The cash shown is 1,000 per whole 10,000 points, with the remainder dropped.
					// For example, 25,000 points gives 2.5, truncated to 2, so "2,000" is shown.
					// Below accountMin, "0" is shown.
					if(point >= userData.accountData.accountMin) {
						ammountCash
								.setText(df
										.format((long) ((int) (point / 10000f) * 1000f)));
					}	else {
						ammountCash.setText("0");
					}

					ammountPointInput.setText(usePoint);
					// Puts the cursor at the end, since setText would otherwise leave it at the
					// start after reformatting.
					ammountPointInput.setSelection(usePoint.length());
				}
			}
		});

		TextView accountInfo = (TextView) findViewById(R.id.accountInfo);

		// accountInfo is rendered as HTML and the view is hidden when the text is empty.
		if (TextUtils.isEmpty(userData.accountData.accountInfo))
			accountInfo.setVisibility(View.GONE);
		else
			accountInfo.setText(MobiUtil.fromHtml(userData.accountData.accountInfo));

		Button button = (Button) findViewById(R.id.yes);
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.no);
		button.setOnClickListener(this);
	}

	/**
	 * Checks run in a fixed order and the first failure is returned: bank, account number, account
	 * holder, then the point amount. A parse failure is reported as NEED_AMMOUNT.
	 */
	private int checkInputData() {
		int result = NEED_BANK;

		if (bankSpinner.getSelectedItem() == null)
			return result;

		// When the manual-entry option is selected, the typed bank name in bankInput must not be
		// empty.
		if (bankSpinner.getSelectedItem().toString().equals("직접 입력")) {
			if (TextUtils.isEmpty(bankInput.getText().toString()))
				return result;
		}

		if (TextUtils.isEmpty(accountInput.getText().toString()))
			return NEED_ACCOUNT;

		if (TextUtils.isEmpty(bankMasterInput.getText().toString()))
			return NEED_BANK_MASTER;

		if (TextUtils.isEmpty(ammountPointInput.getText().toString()))
			return NEED_AMMOUNT;

		try {
			long ammount = Long.parseLong(ammountPointInput.getText().toString()
					.replace(",", ""));
			if(ammount < userData.accountData.accountMin)
				return MORE_AMMOUNT;

			Log.e("AccountDialog", "ammount : "+ammount);
			Log.e("AccountDialog", "%% : "+(float)10000f);
			// Points must be a whole multiple of 10,000. For example, 35,000 leaves 5,000 and is
			// rejected, while 30,000 passes.
			if(ammount % 10000f > 0)
				return NOT_MATCH_UNIT_AMMOUNT;

			if(ammount > userData.remainPoint)
				return TOO_MUCH_AMMOUNT;

		} catch (Exception e) {
			return NEED_AMMOUNT;
		}

		return OK;
	}

	/**
	 * Only a fully valid form reaches the server. This first call only asks for a confirmation
	 * text, and the withdrawal itself is sent from onOk.
	 */
	private void requestWithdraw() {
		int result = checkInputData();
		if (result == OK) {
			MobiUtil.parallelExecuteAsyncTask(new ProgressDialogTask<Bundle>(mActivity, "데이터를 불러오는 중입니다...") {
				@Override
				protected Bundle doInBackground(Void... params) {
					// The bank name comes from bankInput when the manual-entry option is selected,
					// and from the spinner text otherwise.
					String bankName = bankSpinner.getSelectedItem()
							.toString().equals("직접 입력") ? bankInput
							.getText().toString() : bankSpinner
							.getSelectedItem().toString();
					String bankAccount = accountInput.getText().toString();
					String bankMaster = bankMasterInput.getText().toString();
					// The amount sent is the derived cash text, not the typed points. For example,
					// "2,000" becomes "2000" once commas and "원" are removed.
					String bankAmount = ammountCash
							.getText().toString()
							.replace(",", "").replace("원", "");
					
					return new CashDB(mActivity).getAccountConfirmMsg(bankName, bankAccount, bankMaster, bankAmount);
				}
				
				@Override
				protected void onPostExecute(Bundle result) {
					super.onPostExecute(result);
					
					// The confirm dialog is shown only when the returned bundle holds a non-empty
					// confirm_msg. It uses request code 0 and this dialog as listener, so
					// confirming leads to onOk.
					DBBundleExecutor.with(mActivity).loaded(new DBBundleExecutor.OnLoadedListener() {
						
						@Override
						public void onLoaded(Context context, Bundle data) {
							String confirmMsg = data.getString("confirm_msg");
							if(!TextUtils.isEmpty(confirmMsg)) {
								MobiUtil.showConfirm(mActivity, confirmMsg,AccountDialog.this, 0);
							}
						}
					}).execute(result, null);
				}
			});

		} else {
			showError(result);
		}
	}

	/**
	 * Called before each validation so that the error text and red field from an earlier attempt
	 * are cleared.
	 */
	private void hideError() {
		TextView error = (TextView) findViewById(R.id.errorText);
		error.setVisibility(View.GONE);
		error.setText("");

		bankInput.setBackgroundResource(R.drawable.edittext);
		accountInput.setBackgroundResource(R.drawable.edittext);
		bankMasterInput.setBackgroundResource(R.drawable.edittext);
		ammountPointInput.setBackgroundResource(R.drawable.edittext);
	}

	/**
	 * Shows the message both as a separate dialog and inline in errorText, then marks the
	 * offending field with the wrong background and moves focus to it.
	 */
	private void showError(int result) {
		String errorMsg = "";
		TextView errorInput = null;

		switch (result) {
		case NEED_BANK: {
			errorMsg = "은행을 선택 또는 입력해주세요.";
			errorInput = (TextView) findViewById(R.id.bankInput);
		}
			break;
		case NEED_ACCOUNT: {
			errorMsg = "계좌번호를 입력해주세요";
			errorInput = (TextView) findViewById(R.id.accountInput);
		}
			break;
		case NEED_BANK_MASTER: {
			errorMsg = "예금주를 입력해주세요.";
			errorInput = (TextView) findViewById(R.id.bankMasterInput);
		}
			break;
		case NEED_AMMOUNT: {
			errorMsg = "출금 신청 포인트를 입력해주세요.";
			errorInput = (TextView) findViewById(R.id.ammountPointInput);
		}
			break;
		case MORE_AMMOUNT: {
			errorMsg = "출금 신청은 "+df.format(userData.accountData.accountMin) +"포인트 이상부터 가능합니다.";
			errorInput = (TextView) findViewById(R.id.ammountPointInput);
		}
			break;
		case TOO_MUCH_AMMOUNT: {
			// Largest cash amount the remaining points allow, at 1,000 per whole 10,000 points.
			// For example, a remainPoint of 47,000 gives 4, so the message shows "4,000원".
			long rAmm = (long)((Math.floor(userData.remainPoint / 10000f))*1000f);
			errorMsg = "출금 신청 가능 금액을 초과하였습니다.\n현재 출금 가능 최대 금액 : " + df.format(rAmm) + "원";
			errorInput = (TextView) findViewById(R.id.ammountPointInput);
		}
			break;
		case NOT_MATCH_UNIT_AMMOUNT: {
			errorMsg = df.format(10000) +"포인트 단위로 출금 신청이 가능합니다.";
			errorInput = (TextView) findViewById(R.id.ammountPointInput);
		}
		}

		MobiUtil.showDialog(mActivity, errorMsg);
		TextView error = (TextView) findViewById(R.id.errorText);
		error.setVisibility(View.VISIBLE);
		error.setText(errorMsg);

		// Each of the seven non-OK codes sets errorInput above, and requestWithdraw only calls
		// this method with a non-OK code.
		errorInput.setBackgroundResource(R.drawable.edittext_wrong);
		errorInput.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.yes: {
			hideError();
			requestWithdraw();
		}
			break;
		case R.id.no:
			MobiUtil.dismiss(this);
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Choosing the adapter's last position swaps the spinner out for the free-text bankInput
		// field.
		if (bankSpinner.getAdapter().getCount() != 0
				&& position == bankSpinner.getAdapter().getCount() - 1) {
			bankSpinner.setVisibility(View.GONE);
			bankInput.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Runs after the user accepts the confirmation. It reads the same fields again in the same way
	 * as requestWithdraw and sends the real withdrawal through CashDB.requestWithDraw.
	 */
	@Override
	public void onOk(int requestCode, Object returnData) {
        new AsyncTask<Void, Void, DBResultData>() {
                Dialog dialog;
                @Override
                protected void onPreExecute() {
                        dialog = MobiUtil.showProgressDialog(mActivity, "처리 중입니다...");
                }

                @Override
                protected DBResultData doInBackground(Void... params) {
                        String bankName = bankSpinner.getSelectedItem()
        						.toString().equals("직접 입력") ? bankInput
        						.getText().toString() : bankSpinner
        						.getSelectedItem().toString();
        				String bankAccount = accountInput.getText().toString();
        				String bankMaster = bankMasterInput.getText().toString();
        				String bankAmount = ammountCash
        						.getText().toString()
        						.replace(",", "").replace("원", "");
        				
        				
                        return new CashDB(getContext()).requestWithDraw(bankName, bankAccount, bankMaster, bankAmount);
                }
                @Override
                protected void onPostExecute(DBResultData result) {
                        // The progress dialog is closed in every case. Only a successful result
                        // closes this dialog, while a failure shows the server message and leaves
                        // the form open for correction.
                        MobiUtil.dismiss(dialog);

                        if(result != null) {
                                if(result.result) {
                                        if(!TextUtils.isEmpty(result.msg))
                                        	MobiUtil.showDialog(mActivity, result.msg);
                                        
                                        MobiUtil.dismiss(AccountDialog.this);
                                } else {
                                        if(!TextUtils.isEmpty(result.msg)) {
                                        	MobiUtil.showDialog(mActivity, result.msg);
                                        }
                                }
                        }
                }
        }.execute();
	}

	/**
	 * Declining the confirmation does nothing, so the form stays open with its current input.
	 */
	@Override
	public void onCancel(int requestCode, Object returnData) {
		
	}
}
