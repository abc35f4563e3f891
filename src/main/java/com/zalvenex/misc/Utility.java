/*
 * Checks the storage read permission and, when it is missing, starts the system request and
 * reports false.
 */
package com.zalvenex.misc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Utility {

    /**
     * Handled in AfterProfileClickActivity.onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    //TRUE WHEN READING THE STORAGE IS ALLOWED, ELSE ASKS FOR IT..
    public static boolean checkPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The context must be an Activity for this cast, and the user's answer arrives later
            // through onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            // Returns false even if the user grants access later; the caller retries after the
            // result comes back.
            return false;
        }
        return true;
    }
}
