/*
 * Latitude and longitude are fields written by getLocation and onLocationChanged and read through
 * the getters. They stay 0.0 until a fix arrives. The listening flag keeps listen from registering
 * twice until stopUsingGPS clears it.
 */
package utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Location of the shop for MainActivity: the last known fix of the GPS or network provider, and
 * updates while waiting for one. startTracker asks for what is missing (the location permission,
 * request 5011; the location setting, request 1) or starts listening; each new fix calls
 * CallBackData.returnToActivity so the caller reads it again.
 */
public class GPSTracker implements LocationListener {

    public interface CallBackData {
        void returnToActivity();
    }

    /**
     * Provider order: GPS is listed first, and both are asked in this order.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context context;
    private final Activity activity;
    private final CallBackData callBackData;
    private final LocationManager locationManager;
    private double latitude, longitude;
    private boolean listening;

    public GPSTracker(Context context, Activity activity, CallBackData callBackData) {
        this.context = context;
        this.activity = activity;
        this.callBackData = callBackData;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        // Either fine or coarse permission is enough here, and canUse still limits GPS to fine
        // permission.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The network provider only needs to be switched on. GPS also needs fine permission, so with
     * coarse permission alone only the network provider is used.
     */
    private boolean canUse(String provider) {
        return locationManager.isProviderEnabled(provider) && (!LocationManager.GPS_PROVIDER.equals(provider)
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean providerEnabled() {
        for (String provider : PROVIDERS) {
            if (canUse(provider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the permission is granted and a location provider is switched on.
     */
    public boolean isProviderAvailable() {
        return hasPermission() && providerEnabled();
    }

    /**
     * Takes the newest last known fix; with none yet, listens for one.
     */
    public void getLocation() {
        // The fix with the later getTime wins among the usable providers. With none, the fields
        // keep their previous values and listening starts, and the callback reports when a fix
        // arrives.
        try {
            Location best = null;
            for (String provider : PROVIDERS) {
                Location location = canUse(provider) ? locationManager.getLastKnownLocation(provider) : null;
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                latitude = best.getLatitude();
                longitude = best.getLongitude();
            } else {
                listen();
            }
        } catch (SecurityException e) {
            Log.e("GPSTracker", "getLocation: " + e.getMessage());
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Permission comes first, then the location setting, and only then listening. The activity
     * receives the outcome of the first two under codes 5011 and 1.
     */
    public void startTracker() {
        if (!hasPermission()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 5011);
        } else if (!providerEnabled()) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
        } else {
            listen();
        }
    }

    /**
     * A minimum time and distance of 0 deliver every update. The flag is set only when at least
     * one provider was registered, so a later call can retry.
     */
    private void listen() throws SecurityException {
        if (!listening) {
            for (String provider : PROVIDERS) {
                if (canUse(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, this);
                    listening = true;
                }
            }
        }
    }

    /**
     * Removes this listener from every provider and lets a later listen register again.
     */
    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
        listening = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        callBackData.returnToActivity();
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
