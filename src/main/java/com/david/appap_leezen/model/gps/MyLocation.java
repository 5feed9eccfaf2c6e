/*
 * Wraps Android's LocationManager so a caller gets the device position as a LatLng through
 * callbacks. On Android 6.0 and later, start asks for fine and coarse permission through Dexter,
 * and onPermissionsChecked runs opengps only when both are granted; older versions go straight to
 * opengps. opengps registers the shared locationListener with each enabled provider and hands the
 * cached fix once to OnLocationGetListener. After that, each provider update flows through
 * updateWithNewLocation to OnLocationChangeListener. Permission denials and setup errors end in
 * OnPermissionCancelListener.
 */
package com.david.appap_leezen.model.gps;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.david.appap_leezen.utill.gps.LoadLocation;
import com.google.android.gms.maps.model.LatLng;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * Checks location permission, reads a last-known fix and keeps listening for updates until
 * stop. Results go to optional callbacks, each skipped when null. The context must be set before
 * start.
 */
public class MyLocation implements MultiplePermissionsListener, PermissionRequestErrorListener {
    /**
     * Its getMyLatLag converts each Location into the LatLng kept in myLatLng.
     */
    private final LoadLocation myLocation = new LoadLocation();
    private final String TAG = "gps 資料";
    /**
     * Last converted position, written by opengps and updateWithNewLocation. It stays null until a
     * fix converts and keeps its old value when a later fix is null or fails to convert, so both
     * callbacks can receive null or a stale position.
     */
    private LatLng myLatLng;
    private Context context;
    private View view;
    private OnLocationChangeListener onLocationChangeListener;
    private OnPermissionCancelListener onPermissionCancelListener;
    private OnLocationGetListener onLocationGetListener;

    public MyLocation() {
    }

    /**
     * start, opengps and openSetting all read this context, so it has to be set before start.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnLocationChangeListener(OnLocationChangeListener onLocationChangeListener) {
        this.onLocationChangeListener = onLocationChangeListener;
    }

    public void setOnPermissionCancelListener(OnPermissionCancelListener onPermissionCancelListener) {
        this.onPermissionCancelListener = onPermissionCancelListener;
    }

    public void setOnLocationGetListener(OnLocationGetListener onLocationGetListener) {
        this.onLocationGetListener = onLocationGetListener;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Reads cached fixes, leaves the providers' update registrations in place for
     * updateWithNewLocation, and reports a single result to OnLocationGetListener.
     */
    private void opengps() {
        try{
            // Stored in the field so getLocation can register with it and stop can unregister
            // later; until this runs the field is null.
            locationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);


            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            Location mLocation = null;

            // With both providers off nothing is read or registered, and OnLocationGetListener
            // still gets the current myLatLng, which is null on a first run.
            if (isNetworkEnabled || isGPSEnabled) {
                // Aborts only when both fine and coarse are missing; either one alone is enough to
                // go on. On abort OnLocationGetListener is not called.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (onPermissionCancelListener != null) onPermissionCancelListener.LocationPermissionCancel();
                    return;
                }
                // GPS is queried last so it wins over the network location when both are available
                if (isNetworkEnabled) {
                    mLocation = getLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (isGPSEnabled) {
                    // getLocation falls back to the network cache when the GPS cache is empty, so
                    // this result can still be a network fix, and it is null only when both caches
                    // are empty.
                    mLocation = getLocation(LocationManager.GPS_PROVIDER);
                }
            }

            // A null fix leaves myLatLng unchanged.
            if (mLocation != null) myLatLng = myLocation.getMyLatLag(mLocation);

            if(onLocationGetListener!=null)onLocationGetListener.getLocation(myLatLng);

        }catch (Exception e){
            // Any exception, such as a null context or a SecurityException from the location
            // calls, is reported through the same cancel callback.
            if (onPermissionCancelListener != null) onPermissionCancelListener.LocationPermissionCancel();
        }

    }

    /**
     * Registers for updates, then reads the provider's cached fix. Without one it falls back to
     * the network provider's cached fix, which may be null. locationManager must already be
     * assigned by opengps.
     */
    private Location getLocation(String provider) {
        Location location;
        // Updates come no more often than every 1000 ms and only after at least 10 m of movement;
        // both providers share locationListener, so each one delivers into updateWithNewLocation.
        locationManager.requestLocationUpdates(provider, 1000, 10, locationListener);
        if (locationManager.getLastKnownLocation(provider) != null) {
            location = locationManager.getLastKnownLocation(provider);
        } else {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    public void start() {
        // Runtime permissions exist from Android 6.0 (API 23), and Dexter's answer arrives in
        // onPermissionsChecked or onError. Older versions grant them at install, so opengps runs
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withContext(context)
                    .withPermissions(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ).withListener(this)
                    .withErrorListener(this)
                    .check();
        } else {
            opengps();
        }
    }

    /**
     * Notifies OnLocationChangeListener, when set, even if location is null or conversion throws;
     * in those cases the previous myLatLng is passed on.
     */
    private void updateWithNewLocation(Location location) {
        if (location != null) {
            try {
                myLatLng = myLocation.getMyLatLag(location);

            } catch (Exception e) {
                Log.d("erro", e.toString());
            }

        }

        if (onLocationChangeListener != null)
            onLocationChangeListener.myLocation(myLatLng);

    }

    /**
     * Ends the updates that start registered, for both providers.
     */
    public void stop() {
        // locationManager is only assigned inside opengps, so calling stop before opengps has run
        // does nothing.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Cancel reports through OnPermissionCancelListener, and the other button opens this app's
     * details page in system settings, where the user can grant location.
     */
    private void openSetting() {
        new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("無允許位置權限，無法使用位置排序功能")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (onPermissionCancelListener != null) onPermissionCancelListener.LocationPermissionCancel();
                    }
                }).setPositiveButton("前往開啟", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Starting an activity from a context that is not an Activity requires a new task,
                // so this flag keeps the call working for any context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }).show();

    }

    LocationManager locationManager;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.e("定位3", "起始：" + location);
            updateWithNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged and never change myLatLng.
            Log.d("GPS-NMEA", "" + provider);

            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d("GPS-NMEA", "OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d("GPS-NMEA", " TEMPORARILY_UNAVAILABLE");
                    break;
                case LocationProvider.AVAILABLE:
                    Log.d("GPS-NMEA", "" + provider);
                    break;
            }

        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
            // Pushes the current myLatLng to OnLocationChangeListener again, since a null location
            // leaves it unchanged.
            updateWithNewLocation(null);
        }
    };

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // Permanent denial is checked first. Only a report with both permissions granted reaches
        // opengps, and any partial grant is treated as a cancel.
        if (report.isAnyPermissionPermanentlyDenied()) {
            if (onPermissionCancelListener != null) onPermissionCancelListener.LocationPermissionCancel();
        } else if (report.areAllPermissionsGranted()) {
            opengps();
        } else {
            if (onPermissionCancelListener != null) onPermissionCancelListener.LocationPermissionCancel();
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        Log.d(TAG, "onPermissionRationaleShouldBeShown: " + list);
        // Resumes the request without showing an explanation, so the system permission dialog
        // appears again.
        permissionToken.continuePermissionRequest();
    }

    @Override
    public void onError(DexterError dexterError) {
        // A Dexter request error is reported like a denial.
        if (onPermissionCancelListener != null) onPermissionCancelListener.LocationPermissionCancel();
    }

    public interface OnLocationChangeListener {
        void myLocation(LatLng latLng);
    }


    public interface OnLocationGetListener {
        void getLocation(LatLng latLng);
    }

    public interface OnPermissionCancelListener {
        void LocationPermissionCancel();
    }

    /**
     * start returns the built MyLocation, so that the caller can stop it.
     */
    public static class Builder {
        private final MyLocation myLocation;

        public Builder() {
            this.myLocation = new MyLocation();
        }

        /**
         * Supplies the context that start needs for Dexter and opengps, so call it before start.
         */
        public Builder setContent(Context context) {
            myLocation.setContext(context);
            return this;
        }

        public Builder setOnLocationChangeListener(OnLocationChangeListener onLocationChangeListener) {
            myLocation.setOnLocationChangeListener(onLocationChangeListener);
            return this;
        }

        public Builder setOnPermissionCancelListener(OnPermissionCancelListener onPermissionCancelListener) {
            myLocation.setOnPermissionCancelListener(onPermissionCancelListener);
            return this;
        }

        public Builder setOnLocationGetListener(OnLocationGetListener onLocationGetListener){
            myLocation.setOnLocationGetListener(onLocationGetListener);
            return this;
        }

        /**
         * Begins the permission check; results arrive later through the listeners set above.
         */
        public MyLocation start() {
            myLocation.start();
            return myLocation;
        }
    }


}
