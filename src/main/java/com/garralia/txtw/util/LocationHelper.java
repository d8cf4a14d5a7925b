/*
 * Returns true only when both the GPS and the network location providers are enabled, logging each
 * state.
 */
package com.garralia.txtw.util;

import android.content.Context;
import android.location.LocationManager;

import com.melsarel.base.utils.Log;

/**
 * 判断GPS和网络定位是否都已打开
 */
public class LocationHelper {
    private static final String LOGTAG = "Location";
    
    public static boolean isGeolocationAllowed(Context context){
         
        LocationManager locMan = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProviderOK = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProviderOK = locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        
        boolean geoLocationOK = false;
        // With GPS on and network off, for example, the result is false.
        if (gpsProviderOK && networkProviderOK) {
            geoLocationOK = true;
        }
        Log.i(LOGTAG, "gpsProviderOK = " + gpsProviderOK +
                "; networkProviderOK = " + networkProviderOK +
                "; geoLocationOK=" + geoLocationOK
                );
        return geoLocationOK;
    }
}
