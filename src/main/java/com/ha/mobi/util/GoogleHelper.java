/*
 * Wraps a GoogleApiClient set up for Plus sign-in and reports its events to three listeners
 * supplied by the caller. The host Activity calls login to connect and logout to clear the default
 * account and disconnect. It must also forward onActivityResult, so that a resolution started by
 * the failure listener can end in a reconnect or a cancel report. mResolvingError stops a second
 * resolution from starting while one is pending.
 */
package com.ha.mobi.util;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

public class GoogleHelper {

    private static String TAG = "GoogleHelper";

    /**
     * Bundle key read in login from the state passed to the constructor; this class only reads it.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    /**
     * Request code given to startResolutionForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    private ConnectionCallback mConnectionCallback;
    private ConnectionFailedListener mConnectionFailedListener;
    private ConnectionCanceledListener mConnectionCanceledListener;

    private GoogleApiClient mGoogleApiClient;
    private Activity mActivity;
    private Bundle mSavedInstanceState;

    /**
     * Becomes true when a resolution activity or error dialog is started. It is cleared by
     * onActivityResult for REQUEST_RESOLVE_ERROR, or reset by login from the saved state.
     */
    private boolean mResolvingError = false;

    public interface ConnectionCallback {
        public void onConnected(Bundle bundle, GoogleApiClient googleApiClient);
        public void onSuspended(int i);
    }

    public interface ConnectionFailedListener {
        public void onFailed();
    }

    public interface ConnectionCanceledListener {
        public void onCanceled();
    }

    /**
     * Passes connection events to the caller's callback, adding the client to onConnected so the
     * caller does not need to keep its own reference.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

        // 구글 연결이 일시 중단되었을때.
        @Override
        public void onConnectionSuspended(int i) {
            if (mConnectionCallback != null) {
                mConnectionCallback.onSuspended(i);
            }
        }

        // 구글 연결이 되었을때.
        @Override
        public void onConnected(Bundle bundle) {
            if (mConnectionCallback != null) {
                mConnectionCallback.onConnected(bundle, mGoogleApiClient);
            }
        }

    };

    private GoogleApiClient.OnConnectionFailedListener googleConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.e(TAG, "onConnectionFailed");
            // While a resolution is pending, further failures are ignored. A resolvable failure
            // launches Google's resolution activity, and if that intent cannot be sent it simply
            // retries connect. Otherwise the Play services error dialog is shown with request code
            // 0 and onFailed fires. The flag stays true until login resets it, since no activity
            // result with REQUEST_RESOLVE_ERROR will follow.
            if (!mResolvingError) {

                if (connectionResult.hasResolution()) {
                    try {
                        mResolvingError = true;
                        connectionResult.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
                    } catch (IntentSender.SendIntentException e) {

                        if (mGoogleApiClient != null) {
                            mGoogleApiClient.connect();
                        }
                    }
                } else {
                    GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), mActivity, 0).show();

                    mResolvingError = true;

                    if (mConnectionFailedListener != null) {
                        mConnectionFailedListener.onFailed();
                    }
                }
            }
        }
    };

    public GoogleHelper(Activity activity, Bundle savedInstanceState, ConnectionCallback connectionCallback, ConnectionFailedListener connectionFailedListener, ConnectionCanceledListener connectionCanceledListener) {
        this.mSavedInstanceState = savedInstanceState;
        this.mActivity = activity;
        this.mConnectionCallback = connectionCallback;
        this.mConnectionFailedListener = connectionFailedListener;
        this.mConnectionCanceledListener = connectionCanceledListener;

        // Built once per helper with the Plus API and login scope; login and logout reuse this
        // same client.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(googleConnectionFailedListener)
                .build();
    }

    // 로그인
    public void login() {

        // mResolvingError : 오류 해결 중인지를 나타내는 부울 값. 저장된 상태에서 복원한다.
        mResolvingError = mSavedInstanceState != null && mSavedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        // 연결이 되어있다면.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Dropping an existing connection first makes each login start a fresh connect, so
            // onConnected is delivered again.
            mGoogleApiClient.disconnect();
        }

        // 오류 해결 중이 아니라면.
        if (!mResolvingError) {
            // Skipped when the restored state says a resolution is pending; that result arrives
            // through onActivityResult, which reconnects.
            mGoogleApiClient.connect();
        }
    }

    // 로그아웃
    public void logout() {
        if (mGoogleApiClient != null) {
            // The default account is cleared only while connected; disconnect runs either way.
            if (mGoogleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            }
            mGoogleApiClient.disconnect();
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void onActivityResult(int requestCode, int resultCode) {

        // 오류 해결 결과
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            Log.e(TAG, "onActivityResult google");
            mResolvingError = false;

            // 성공일경우
            if (resultCode == Activity.RESULT_OK) {

                if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    // 다시 커넥션 연결
                    Log.e(TAG, "onActivityResult google reconnect");
                    mGoogleApiClient.connect();
                }

            } else {
                // 연결 취소
                if (mConnectionCanceledListener != null) {
                    mConnectionCanceledListener.onCanceled();
                }
            }
        }
    }
}
