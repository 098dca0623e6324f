/*
 * Finds the device position once per request through fused location, with fallbacks. getLocation
 * stores a listener and reconnects the shared GoogleApiClient. Once onConnected fires, it requests
 * high-accuracy updates, and the first onLocationChanged answers the listener and disconnects. If
 * no fix arrives, a Handler posts getLastLocation after the expire delay. The listener field is
 * cleared after each answer, so each stored listener is answered at most once.
 */
package com.ha.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.ha.HungryAppSdk;

public class GpsManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static GpsManager instance;
    private GoogleApiClient mGoogleApiClient;
    private Context context;
    private LocationRequest mLocationRequest;

    /**
     * Reuses the single instance unless it is missing, HaUtil.canPostExecute rejects its context,
     * or its client is null; a rebuilt one uses the application context.
     */
    public static GpsManager with(Context context) {
        if (instance == null || HaUtil.canPostExecute(instance.context) == false || instance.mGoogleApiClient == null) {
            instance = new GpsManager(context.getApplicationContext());
        }
        return instance;
    }
    
    private GpsManager(Context context) {
        this.context = context;

        mGoogleApiClient = new GoogleApiClient.Builder(context)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();
    }

    /**
     * Tries the fused last location when connected, then the GPS provider's last fix, then the
     * network provider's, then HungryAppSdk.ipLocation, finally (0, 0), so this never returns
     * null.
     */
    public LatLng getLastLocation() {
        // location 가져오기
        Location lastLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
        if (lastLocation != null) {
            HaLog.d("getLastLocation");
            return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        else {
            final LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
            if (manager != null) {
                Location locManager = manager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
                if (locManager != null) {
                    HaLog.d("getLastKnownLocation(LocationManager.GPS_PROVIDER);");
                    return new LatLng(locManager.getLatitude(), locManager.getLongitude());
                }
                else {
                    Location locManagerNetwork = manager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
                    if (locManagerNetwork != null) {
                        HaLog.d("getLastKnownLocation(LocationManager.NETWORK_PROVIDER);");
                        return new LatLng(locManagerNetwork.getLatitude(), locManagerNetwork.getLongitude());
                    }
                }
            }

        }
        HaLog.d("HungryAppSdk.defaultLocation");
        LatLng latLng = HungryAppSdk.ipLocation;
        return latLng == null ? new LatLng(0.0d, 0.0d) : latLng;
    }

    class asdf {
        double lat;
        double lng;
    }
    public interface OnFoundLocationListener {
        void onFoundLocation(LatLng latLng);
    }

    private OnFoundLocationListener mOnFoundLocationListener;
    public void getLocation(OnFoundLocationListener listener) {
        getLocation(listener, 0L);
    }
    public void getLocation(OnFoundLocationListener listener, long expire) {
        getLocation(listener, expire, 0L);
    }
    /**
     * Zero means default: a 3000 ms update interval and a 30000 ms fallback delay. The request
     * itself expires after a fixed 30000 ms; expire only sets when the fallback runs.
     */
    public void getLocation(OnFoundLocationListener listener, long expire, long interval) {
        if (interval == 0L) interval = 3000L;
        if (expire == 0L) expire = 30000L;
        mOnFoundLocationListener = listener;

        if (mGoogleApiClient == null) {
            mOnFoundLocationListener.onFoundLocation(null);
            return;
        }

        // Disconnecting first makes connect() start a new connection, so onConnected runs again
        // for this request.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        mGoogleApiClient.connect();
        // connect() is asynchronous, and onConnected reads mLocationRequest, which is set right
        // after this call.
        mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(interval)
            .setExpirationDuration(30000L);

        // Handler() binds to the calling thread's Looper, so getLocation needs a thread with one,
        // such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOnFoundLocationListener == null) return;
                mOnFoundLocationListener.onFoundLocation(getLastLocation());
                mOnFoundLocationListener = null;
            }	 
        }, expire);
    }

    /**
     * Does nothing when not connected; otherwise stops updates and disconnects, so the next
     * getLocation reconnects.
     */
    public void removeLocationUpdates() {
        if (mGoogleApiClient.isConnected() == false) return;

        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }

    /**
     * Only the first fix reaches the listener; updates then stop, and the fallback timer finds no
     * listener.
     */
    @Override
    public void onLocationChanged(Location location) {
        HaLog.d();
        if (mOnFoundLocationListener != null) {
            mOnFoundLocationListener.onFoundLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            mOnFoundLocationListener = null;
        }
        removeLocationUpdates();
    }

    /**
     * Removing before requesting keeps repeated connections from stacking update requests on this
     * listener.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        HaLog.d();
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        LocationServices.FusedLocationApi.requestLocationUpdates(instance.mGoogleApiClient, mLocationRequest, this);
    }
    
    @Override
    public void onConnectionSuspended(int cause) {
        HaLog.d();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        HaLog.d();
    }

    /**
     * GPS 기능이 사용 중인지 확인한다.
     * @param context 컨텍스트
     * @return true 기능 켜짐, false 기능 꺼짐
     */
    public static boolean isGpsEnabled(Context context) {
    	// Without fine location permission this reports false even with providers on; the network
    	// provider alone also counts as enabled.
    	if (PermissionHelper.isGranted(context, "android.permission.ACCESS_FINE_LOCATION") == false) {
    		return false;
    	}

    	LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    	if (lm == null)
    		return false;

		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
			|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * gps 모드를 가져온다.
     * @param context 컨텍스트
     * @return gps 모드, 알 수 없으면 -999
     */
	public static int getGpsMode(Context context) {
		// -999 means unknown, before KitKat or when the setting is missing; otherwise the
		// LOCATION_MODE value, from 0 for off to 3 for high accuracy.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return -999;

		try {
			return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return -999;
	}
}
