// Stand-in for Google Play services' LocationServices (not the real library, which needs Play
// services on the device): hands out the FusedLocationProviderClient stand-in.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
