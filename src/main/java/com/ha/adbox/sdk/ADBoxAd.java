/*
 * Public entry point of the SDK: init stores the app key and loads per-spot ad settings in the
 * background, caching each spot's JSON in preferences under "data" plus its spot key. getAdData
 * turns those cached strings into ADBoxAdData objects kept in the static adMap, so show and
 * setOnClosedListener only work for a spot once a successful load has stored it. A listener set
 * through setOnClosedListener lives on the cached object, which ADBoxAdActivity reads back when it
 * finishes. An empty or unparsable response schedules another init three seconds later.
 */
package com.ha.adbox.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.ha.adbox.sdk.util.HaPreferenceUtil;
import com.ha.adbox.sdk.util.HaUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * ADBox 애드를 사용하기 위한 객체입니다.
 */
public class ADBoxAd {
	
    /**
     * 애드 종료를 감지하는 리스너입니다. {@link #setOnClosedListener(Context, String, OnClosedListener)}를 통하여 등록하십시요.
     */
	public interface OnClosedListener {
		public void onClosed(Context context);
	}
	
	/**
	 * ADBox SDK를 초기화합니다. ADBox AD를 사용하려면 반드시 먼저 호출해야 합니다.
	 * @param activity 초기화에 사용할 액티비티입니다. ApplicationContext가 사용됩니다.
	 * @param app_key 발급받은 App Key를 입력하세요.
	 */
	public static void init(Activity activity, String app_key){
		// Only the application context is passed on, so the background task and the retry handler
		// keep no reference to the activity.
		init(activity.getApplicationContext(), app_key);
	}
	
	/**
	 * @hide
	 */
    private static void init(final Context context, final String app_key) {
        // Bad arguments are reported by printing the stack trace of a locally caught exception;
        // the caller gets no exception and nothing is stored.
        if ((context == null) || TextUtils.isEmpty(app_key)) {
            String errorMessage = ""; 
            if(context == null) errorMessage += "context가 null입니다.";
            
            if(TextUtils.isEmpty(app_key)) errorMessage += "APP Key가 없습니다.";
            
            try  {
                throw new IllegalArgumentException("ADBox SDK 초기화를 실패하였습니다. (" + errorMessage + ")");
            }
            catch(IllegalArgumentException e)   {
                e.printStackTrace();
                return;
            }
        }
        final HaPreferenceUtil pref = HaPreferenceUtil.with(context);
        pref.put(HaPreferenceUtil.p, "");
        // The app key must be stored before the request starts, because ADBoxAdServer.send reads
        // it from preferences to fill the app_key parameter.
        pref.put(ADBoxAdConfig.PREF_APP_KEY, app_key);
        // The network call runs off the main thread, and onPostExecute then parses and stores the
        // result on the main thread.
        HaUtil.parallelExecuteAsyncTask(new AsyncTask<Void, Void, String>()  {
            @Override protected String doInBackground(Void... params) {
                ADBoxAdServer server = new ADBoxAdServer(context);
                return server.load();
            }
            @Override protected void onPostExecute(String result)  {
                super.onPostExecute(result);
                // If the context can no longer be used, the response is dropped and no retry is
                // scheduled.
                if (HaUtil.canPostExecute(context) == false) {
                    try {
                        throw new IllegalArgumentException("ADBox SDK 초기화를 실패하였습니다. (유효하지 않은 context입니다.)");
                    }
                    catch(IllegalArgumentException e)   {
                        e.printStackTrace();
                        return;
                    }
                }
                // sendProc returns an empty string for a non-200 status or any exception, so both
                // cases lead to a retry here.
                if (TextUtils.isEmpty(result)) {
                    reload();
                    return;
                }
                JSONObject apiResultPacket = null;
                try {
                    apiResultPacket = new JSONObject(result);
                }
                catch(JSONException e)    {
                    e.printStackTrace();
                }
                if (apiResultPacket == null)  {
                    reload();
                    return;
                }
                // A missing or non-array data field ends the load without a retry and leaves the
                // previously cached spots as they are.
                String data = apiResultPacket.optString("data");
                if (TextUtils.isEmpty(data))    {
                    return;
                }
                JSONArray dataPacket = null;
                try  {
                    dataPacket = new JSONArray(data);
                }
                catch(JSONException e)   {
                    e.printStackTrace();
                }
                if (dataPacket == null)  {
                    return;
                }
                boolean firstLoop = true;
                for (int i = 0; i < dataPacket.length(); i++)   {
                    JSONObject dataItemPacket = dataPacket.optJSONObject(i);
                    if (dataItemPacket == null) continue;
                    String spotKey = dataItemPacket.optString("spot_key");
                    if(TextUtils.isEmpty(spotKey))  continue;
                    // Old state is wiped only when the first item with a spot key is found, so a
                    // response with no usable items keeps the previous cache; setting adMap to
                    // null makes getAdData reread every spot from preferences.
                    if(firstLoop)   {
                        adMap = null;
                        pref.clear();
                        firstLoop = false;
                    }
                    // Example: an item with spot_key "main" is stored as its raw JSON text under
                    // the key "datamain".
                    pref.put("data" + spotKey, dataItemPacket.toString());
                }
            }
            // 응답이 없거나 잘못된 경우 3초 후 초기화를 다시 시도합니다.
            private void reload()   {
                // new Handler() binds to the calling thread's looper, which is the main thread
                // here because reload runs from onPostExecute.
                new Handler().postDelayed(new Runnable()    {
                    @Override public void run() {
                        init(context, app_key);
                    }
                }, 3000);
            }
        });
    }

	/**
	 * ADBox SDK 사용자 아이디를 설정합니다. 이 값은 서버 요청과 광고 URL에 함께 전달됩니다.
	 */
    public static void setUserId(Context context, String userid) {
		// The value is read later, when a request or ad URL is built, so it only affects requests
		// made after this call.
		final HaPreferenceUtil pref = HaPreferenceUtil.with(context);
		pref.put(ADBoxAdConfig.PREF_USER_ID, userid);
    }
    
    /**
     * @hide
     */
	static HashMap<String, ADBoxAdData> adMap;
	
	/**
	 * @hide
	 */
	static ADBoxAdData getAdData(Context context, String spotKey) {
		// Builds the parsed entry for a spot on first use and caches it; null arguments or missing
		// or invalid stored JSON return null, and nothing is cached in that case, so a later call
		// tries again.
		if (context == null || spotKey == null)  {
			return null;
		}
		if (adMap == null)  {
			adMap = new HashMap<String, ADBoxAdData>();
		}
		if (adMap.get(spotKey) == null) {
			ADBoxAdData data = ADBoxAdData.valueOf(HaPreferenceUtil.with(context).get("data" + spotKey));
			if(data == null)
				return null;
			adMap.put(spotKey, data);
		}
        return adMap.get(spotKey);
    }
	
	/**
	 * @hide
	 */
	private static boolean checkSpotKey(Context context, String spotKey){
		// Both checks print a stack trace and return false instead of throwing: the first requires
		// init to have stored an app key, the second a cached entry for the spot.
		if(HaPreferenceUtil.with(context).get(ADBoxAdConfig.PREF_APP_KEY) == null)  {
			try  {
				throw new IllegalArgumentException("ADBox SDK 초기화가 되지 않았습니다.");
			}
			catch(IllegalArgumentException e)   {
				e.printStackTrace();
				return false;
			}
		} 
		ADBoxAdData data = getAdData(context, spotKey);
		if(data == null){
			try  {
				throw new IllegalArgumentException("올바르지 않은 Spot Key 입니다.");
			}
			catch(IllegalArgumentException e)   {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 등록된 광고를 화면에 출력합니다.
	 */
	public static void show(Context context, String spotKey) {
		if(checkSpotKey(context, spotKey) == false) return;
		// start repeats the lookup and also checks the enable flag, so a disabled spot silently
		// shows nothing.
		ADBoxAdActivity.start(context, spotKey);
	}
	
	/**
	 * 등록된 광고가 종료될 때 실행할 리스너를 설정합니다.
	 */
	public static void setOnClosedListener(Context context, String spotKey, OnClosedListener onClosedListener){
		if(checkSpotKey(context, spotKey) == false) return;
		ADBoxAdData data = getAdData(context, spotKey);
		if(data == null) return;
		// The listener stays on this cached object only until a later load resets adMap, after
		// which lookups build fresh objects from preferences.
		adMap.get(spotKey).onClosedListener = onClosedListener;
	}
}
