/*
 * Forwards each broadcast it receives to the one listener given at construction, without reading
 * the intent. The intent filter used when registering it decides which broadcasts arrive; ACTION
 * holds the purchases-updated action name.
 */
package com.zalvenex.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the Play Store says purchases changed outside the app.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is called without a null check, so the constructor must be given a real
        // one.
        mListener.receivedBroadcast();
    }
}
