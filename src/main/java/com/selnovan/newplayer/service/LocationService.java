/*
 * Obtains the device position and logs every update. Each start calls requestLocation, which reads
 * the last known fix into lastLocation (GPS first, then network) and registers the shared
 * locationListener for GPS updates. The listener only writes each fix's fields to the log.
 * onDestroy unregisters that same listener object, which is why it is kept in a field rather than
 * created per call.
 */
package com.selnovan.newplayer.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class LocationService extends Service {
    LocationManager locationManager;
    Location lastLocation;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("show", "onStartCommand");
        requestLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("show", "onCreate");
    }

    @Override
    public void onDestroy() {
        // locationManager is set only by requestLocation, so this check skips the removal if no
        // start ever ran.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Returns the cached fix immediately, which may be null when neither provider has one. Live
     * fixes arrive later only through locationListener and are not stored in lastLocation.
     */
    public Location requestLocation() {
        String provider = LocationManager.GPS_PROVIDER;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        lastLocation = locationManager.getLastKnownLocation(provider);
        if (lastLocation == null) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // 更新始终通过 GPS 请求
        long minTime = 100L;
        // A 100 ms minimum interval with a zero minimum distance asks for updates as often as the
        // provider can deliver them, even when the device is not moving.
        float minDistance = 0;
        locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener);
        return lastLocation;
    }

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.i("show", "onLocationChanged");
            if (location == null) {
                Log.i("show", "没有定位");
            } else {
                StringBuilder sb = new StringBuilder();
                // The fields are joined with CRLF so that the whole fix appears in one log entry.
                sb.append("getAccuracy:").append(location.getAccuracy()).append("\r\n")
                        .append("getAltitude:").append(location.getAltitude()).append("\r\n")
                        .append("getBearing:").append(location.getBearing()).append("\r\n")
                        .append("getElapsedRealtimeNanos:").append(String.valueOf(location.getElapsedRealtimeNanos())).append("\r\n")
                        .append("getLatitude:").append(location.getLatitude()).append("\r\n")
                        .append("getLongitude:").append(location.getLongitude()).append("\r\n")
                        .append("getProvider:").append(location.getProvider()).append("\r\n")
                        .append("getSpeed:").append(location.getSpeed()).append("\r\n")
                        .append("getTime:").append(location.getTime()).append("\r\n");
                Log.i("show", "返回的数据是：" + sb.toString());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i("show", "onStatusChanged:" + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i("show", "onProviderEnabled:" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i("show", "onProviderDisabled:" + provider);
        }
    };
}
