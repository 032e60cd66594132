/*
 * Keeps one shared location fix for the app, using the system LocationManager. init must run
 * before startLocation, which uses the manager without a null check. startLocation needs fine or
 * coarse permission and registers one listener with the network provider, and with GPS when it is
 * enabled and fine permission is granted. The listener stores each fix that is not (0, 0) in the
 * singleton and stops updates after three accepted fixes. getLocation returns the last stored fix,
 * or null until one arrives; after unInit, init must run again before startLocation.
 */
package com.jalredex.education.weex.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.jalredex.education.weex.application.WeexApplication;
import com.jalredex.education.weex.util.Logger;

public final class LocationHelper {
    private static final String LOG_TAG = "[LOCATION]";

    /**
     * Holder class: INSTANCE is built when getInstance first touches this class, and the JVM's
     * class initialisation makes that creation thread-safe.
     */
    private static class Instance {
        private static final LocationHelper INSTANCE = new LocationHelper();
    }

    private LocationManager mManager;
    private BSLocationListener mListener;
    /**
     * Last accepted fix. It is written through setLocation and kept after stopLocation or unInit.
     */
    private Location mLocation;
    private WeexApplication mApp;

    private LocationHelper(){}

    public static LocationHelper getInstance() {
        return Instance.INSTANCE;
    }

    public synchronized void init(WeexApplication app) {
        mApp = app;
        mListener = new BSLocationListener();
        mManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Logger.d(LOG_TAG, "init");
    }

    public synchronized void startLocation(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.e(LOG_TAG, "permissions error");
            return;
        }
        // GPS is added only when enabled and the fine permission is granted, but network is always
        // requested. Both feed the same listener, so fixes from either count toward MAX_COUNT.
        if (mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A 100 ms minimum interval and 0 m minimum distance ask for every update the provider
            // produces.
            mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0, mListener);
            Logger.d(LOG_TAG, "request gps");
        }

        mManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 0, mListener);
        Logger.d(LOG_TAG, "request network");
        // Resets the fix count so each startLocation call gets three new accepted fixes before
        // updates stop.
        mListener.mCount = 0;
    }

    public synchronized void unInit() {
        Logger.d(LOG_TAG, "un init");
        // Updates are removed while mManager and mListener are still set, because stopLocation
        // skips removal once either is null.
        stopLocation();
        if (mManager != null) {
            mManager = null;
        }

        if (mListener != null) {
            mListener = null;
        }
    }

    public synchronized void stopLocation() {
        if (mManager != null && mListener != null) {
            mManager.removeUpdates(mListener);
        }
    }

    public Location getLocation() {
        return mLocation;
    }

    public synchronized void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * Static nested class, so it reaches the helper only through getInstance and not through an
     * outer instance.
     */
    private static class BSLocationListener implements LocationListener {

        private static final int MAX_COUNT = 3;
        private int mCount = 0;

        @Override
        public void onLocationChanged(Location location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // 忽略无效的 (0, 0) 坐标
            if(Math.abs(latitude) < 0.0000001 && Math.abs(longitude) < 0.0000001) {
                return ;
            }
            LocationHelper.getInstance().setLocation(location);
            Logger.d(LOG_TAG, "Location latitude:"+latitude+" longitude:"+longitude);
            // Pre-increment counts this fix first; for example the third accepted fix makes mCount
            // 3 and removes updates from both providers.
            if (++mCount >= MAX_COUNT) {
                LocationHelper.getInstance().stopLocation();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
