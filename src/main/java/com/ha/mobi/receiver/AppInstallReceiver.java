package com.ha.mobi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ha.mobi.MobiApplication;
import com.ha.mobi.data.CashData;
import com.ha.mobi.data.SpecialCouponData;
import com.ha.mobi.util.LocalDBManager;
import com.ha.mobi.util.MissionTask;
import com.ha.mobi.util.MobiUtil;
import com.ha.mobi.util.PreferenceUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles package-added broadcasts. It reports each newly installed package to the server and
 * settles pending install-reward entries kept in preferences.
 */
public class AppInstallReceiver extends BroadcastReceiver {

	private static final String TAG = "AppInstallReceiver";

	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field so AppInstallTask can reach it from its background thread.
		this.context = context;
		Log.d(TAG, "onReceive!");
		Log.d(TAG, "action is [" + intent.getAction() + "]");

		Bundle extr = intent.getExtras();
		for (String temp : extr.keySet()) {
			Log.d(TAG, new StringBuilder().append("Receive Data : [")
					.append(temp).append("] => [").append(extr.get(temp))
					.append("]").toString());
		}

		// When no user id is set, getUserId is tried once. If the id is still empty, the broadcast
		// is dropped and nothing is reported.
		if (TextUtils.isEmpty(MobiApplication.USER_ID)) {
			MobiUtil.getUserId(context);

			if (TextUtils.isEmpty(MobiApplication.USER_ID)) {
				Log.d(TAG, "TextUtils.isEmpty(userId)");
				return;
			}
		}
		Log.d(TAG, "user id : " + MobiApplication.USER_ID);
		

		boolean isReplacingFlag = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		
		// EXTRA_REPLACING is true when an existing package is updated, so only fresh installs get
		// past here.
		if ((intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) && !isReplacingFlag) {
			Uri uriData = intent.getData();
			boolean isExecuteTask = false;
			
			try {
				// A UID can be shared by several packages. One task starts per non-empty name.
				int uid = extr.getInt(Intent.EXTRA_UID);
				PackageManager pm = context.getPackageManager();
				String[] packages = pm.getPackagesForUid(uid);
				
				if(packages != null){
					String tempPackage = "";
					Log.i(TAG, "packages is not null");
					if(packages.length >= 1){
						for (int i = 0; i < packages.length; i++) {
							Log.e(TAG, "packages : " + packages[i]);
							// Only a name equal to the one just before it is skipped, because
							// tempPackage holds only the last name.
							if(!TextUtils.isEmpty(packages[i]) && !tempPackage.equals(packages[i])){
								new AppInstallTask(MobiApplication.USER_ID, packages[i]).execute();
								tempPackage = packages[i];
								isExecuteTask = true;
							}
						}
					}else{
						isExecuteTask = false;
						Log.e(TAG, "packages length 0");
					}
				}else{
					isExecuteTask = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isExecuteTask = false;
			}

			// Fall back to the package name carried in the intent data
			if(!isExecuteTask){
				// For a package: URI the scheme-specific part is the package name, e.g.
				// "package:com.example.app" gives "com.example.app".
				String packageName = uriData.getSchemeSpecificPart();

				if(!isExecuteTask){
					Log.e(TAG, "package name : " + packageName);
					if(!TextUtils.isEmpty(packageName)){
						new AppInstallTask(MobiApplication.USER_ID, packageName).execute();
						isExecuteTask = true;
					}else{
						isExecuteTask = false;
					}
				}

				// Last resort. The encoded form is sent even when empty, so at most one fallback
				// task runs.
				String pkgName = uriData.getEncodedSchemeSpecificPart();
				if(!isExecuteTask){
					Log.e(TAG, "package name : " + pkgName);
					if(TextUtils.isEmpty(pkgName)){
						pkgName = "";
					}
					new AppInstallTask(MobiApplication.USER_ID, pkgName).execute();
					isExecuteTask = true;
				}
			}
		} else {
			Log.e(TAG , "onReceive but Action is... : " + intent.getAction());
		}
	}
	
	/**
	 * The pending-reward checks run before the install report. The package is recorded locally
	 * only after the post.
	 */
	class AppInstallTask extends AsyncTask<Void, Void, String>{
		String userId, pkgName;
		public AppInstallTask(String userId, String pkgName){
			this.userId = userId;
			this.pkgName = pkgName;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			compareSharedPreferencePackage();
			compareMissionSharedPreferencePackage("down1");
			compareMissionSharedPreferencePackage("down2");
			String result = "";
			LocalDBManager mDBManager = LocalDBManager.getInstance(context);
			try {
				String[] columns;
				String[] columnValues;
				// The local install record picks between the "exist" and "update" keys. Both post
				// the same values.
				boolean isReady = mDBManager.isInstalledPackage(context, pkgName);
				if(isReady){
					columns = new String[]{"exist", "user_id", "pkg_name"};
					columnValues = new String[]{"GAME_INSTALL", userId, pkgName};
					result = MobiUtil.executeMobiSrvByPost(columns, columnValues);
				}else{
					columns = new String[]{"update", "user_id", "pkg_name"};
					columnValues = new String[]{"GAME_INSTALL", userId, pkgName};
					result = MobiUtil.executeMobiSrvByPost(columns, columnValues);
				}
			} catch (ClientProtocolException e) { 
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Written even when the post failed, since IO errors are only logged.
			if(mDBManager.hasInitializedInstalledPackageDB()){
				mDBManager.insertInstalledPackage(pkgName);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("UpdateGameInstallTask", "result : " + result);
		}
		
		private void compareSharedPreferencePackage(){
			Log.d(TAG, "compareSharedPreferencePackage start");
			// Holds one pending reward as JSON with packageName, idx and direction. It is cleared
			// before saving cash, so a second broadcast for the same package saves nothing.
			String savePointPkgJson = PreferenceUtil.with(context).get("mobi_install_check_data");
			if(TextUtils.isEmpty(savePointPkgJson)){
				Log.e(TAG, "shared preference package is empty");
			}else{
				Log.i(TAG, "shared preference package is exist");
				JSONObject json = null;
				try {
					json = new JSONObject(savePointPkgJson);
				} catch (JSONException e) {}
				
				if(json!= null){
					String packageName, idx;
					int direction;
					packageName = json.optString("packageName");
					idx = json.optString("idx");
					direction = json.optInt("direction", 0);
				
					if(!TextUtils.isEmpty(packageName) && packageName.equals(pkgName)){
						PreferenceUtil.with(context).put("mobi_install_check_data", "");
						boolean isInstalled = LocalDBManager.getInstance(context).isInstalledPackage(context, pkgName);
						CashData.saveCash(context, idx, direction, isInstalled);
					}
				}
			}
		}
		
		/**
		 * Only "down1" and "down2" map to a preference key. Any other type returns without doing
		 * anything.
		 */
		private void compareMissionSharedPreferencePackage(String missionType){
			Log.d(TAG, "compareMissionSharedPreferencePackage start");
			String spKey;
			if(missionType.equals("down1")){
				spKey = "download_mission_1_json";
			}else if(missionType.equals("down2")){
				spKey = "download_mission_2_json";
			}else{
				return;
			}
			
			String savePointPkgJson = PreferenceUtil.with(context).get(spKey);
			if(TextUtils.isEmpty(savePointPkgJson)){
				Log.e(TAG, "shared preference package is empty");
			}else{
				Log.i(TAG, "shared preference package is exist");
				JSONObject json = null;
				String packageName = "", idx = "";
				try {
					json = new JSONObject(savePointPkgJson);
					if(json != null && json.has("packageName") &&
							json.has("idx")){
						packageName = json.getString("packageName");
						idx = json.getString("idx");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// If either key is missing, both values stay "", so this matches only an empty
				// pkgName.
				if(packageName.equals(pkgName)){
					Log.i(TAG, "shared preference package equal");
					PreferenceUtil.with(context).put(spKey, "");
					SpecialCouponData specialCouponData = new SpecialCouponData();
					specialCouponData.idx = idx;
					MobiUtil.parallelExecuteAsyncTask(new MissionTask(context, specialCouponData,
							missionType, "1", 2, null));
				}else{
					Log.e(TAG, "shared preference package not equal");
				}
				
				// Sent for every non-empty entry, whether or not the package matched.
				try {
					String[] columns = new String[]{"test", "userid", "package_name", "cash_idx", "point", "install_package_name", "is_installed"};
					String[] columnValues = new String[]{"MOBI_APP_INSTALL", userId, packageName, idx, "99", pkgName, missionType};
					MobiUtil.executeMobiCashByPost(columns, columnValues);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
