package com.garralia.txtw.view;

import android.content.Context;
import android.location.LocationManager;

import com.melsarel.base.utils.Log;

/**
 * Check Geo is open
 */
public class LocationHelper {
    
    private static final String LOGTAG = "Location";

    /**
     * Checks whether the location providers are enabled.
     * 
     * @return True if both the GPS and the network location providers are enabled,
     *         False otherwise.
     */
        public static boolean isGeolocationAllowed(Context context) {
            
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    
            // Check whether the gps and network location providers are enabled 
            boolean gpsProviderOkay = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkProviderOkay = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean geoLocationOkay = networkProviderOkay && gpsProviderOkay;
            Log.i(LOGTAG, "gpsProviderOK = " + gpsProviderOkay + "; networkProviderOK = " + networkProviderOkay + "; geoLocationOK=" + geoLocationOkay);

            return geoLocationOkay;
        }
}
