/*
 * Wraps a bound connection to the Play Store billing service. startSetup binds the service and
 * checks for support; after that, queryInventoryAsync collects owned purchases on a worker thread,
 * and launchPurchaseFlow opens a buy screen whose result returns through handleActivityResult.
 * Every purchase passes verifyPurchase, an RSA signature check against the app's base64 public
 * key, before it reaches an Inventory or a listener. flagStartAsync and flagEndAsync set and clear
 * mAsyncInProgress and mAsyncOperation, which allow only one query or purchase at a time, so every
 * path that ends an operation has to clear them. The other calls use mService directly, so setup
 * must have reported success first; disposeWhenFinished unbinds the service and silences later
 * callbacks.
 */
package com.zalvenex.Util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store billing service (IInAppBillingService, API 3; API 5 to replace a
 * subscription). Every purchase it reports is checked against the app's public key first.
 */
public class IabHelper {
    /**
     * These are service response codes, and IabResult treats only 0 as success; code 3 is also
     * what the helper itself reports when the service cannot be bound or reached.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // the helper's own failures
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    static final String TAG = "IabHelper";

    /**
     * The application context is used for binding, unbinding and the package name sent with every
     * service call, so the helper never keeps an Activity.
     */
    Context mContext;
    /**
     * This key is passed to verifyPurchase for each purchase; an empty key makes every
     * verification return false, so every owned item would be dropped and every purchase rejected.
     */
    String mSignatureBase64;
    boolean mDebugLog;
    boolean mSubscriptionsSupported;
    /**
     * Set by disposeWhenFinished. A late service connection and a finished inventory query both
     * check it and then skip their listener.
     */
    boolean mDisposed;
    /**
     * This flag and mAsyncOperation are the single-operation lock: the operation name is used only
     * to word the exception that a second caller gets.
     */
    boolean mAsyncInProgress;
    String mAsyncOperation = "";
    /**
     * Null until onServiceConnected runs, and reset to null on disconnect; the query and purchase
     * paths call it without a null check, so they depend on setup having connected.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    boolean mServiceBound;
    /**
     * These three fields describe the one pending purchase flow: handleActivityResult matches the
     * request code, reports to the listener and builds the Purchase with the stored item type.
     */
    int mRequestCode;
    String mPurchasingItemType;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeping the application context rather than ctx means the helper does not hold an
        // Activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * The result reaches the listener later through the ServiceConnection, or immediately from
     * this method if binding fails; in neither case is it delivered by a return value.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // If the helper was disposed before the connection arrived, the listener is never
                // called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    // asInterface can yield null; that case is reported with the same unavailable
                    // code 3 that the service itself would return.
                    int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(3, packageName, "inapp");
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "In-app billing v3 unavailable."));
                        return;
                    }
                    // Subscriptions are probed only after in-app billing passed, and a negative
                    // answer is not an error: it just clears the flag that makes inventory queries
                    // skip the "subs" type.
                    mSubscriptionsSupported = mService.isBillingSupported(3, packageName, "subs") == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                logDebug("Setup successful. Subscriptions " + (mSubscriptionsSupported ? "" : "NOT ") + "supported.");
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService returns false when no matching service exists; the connection callback then
        // never fires, so the listener is told here instead.
        mServiceBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        if (!mServiceBound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    /**
     * Unbinds only if the bind succeeded, so calling this twice or after a failed setup does not
     * throw from unbindService; it does not clear the async lock.
     */
    public void disposeWhenFinished() {
        if (mServiceBound) {
            mContext.unbindService(mServiceConn);
            mServiceBound = false;
        }
        mDisposed = true;
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws IabAsyncInProgressException if another query or purchase is still running; the
        // lock set here is cleared only in the main-thread post below.
        flagStartAsync("refresh inventory");
        // The binder calls and the signature checks run off the main thread; only the final
        // callback returns to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(inv, "inapp");
                    // Subscriptions are queried only if the in-app query succeeded and setup found
                    // them supported. If the subscription query fails, inv still holds the in-app
                    // items, but the result reports the error code.
                    if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                        response = queryPurchases(inv, "subs");
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Inventory refresh successful." : "Error refreshing inventory (querying owned items).");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                // Posting to the main looper runs flagEndAsync and the listener on the main
                // thread; the lock is cleared even after disposal, but the listener is then
                // skipped.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(finalResult, inv);
                        }
                    }
                });
            }
        }).start();
    }

    // Adds the owned items of the type whose signature checks out; any that does not fails the query.
    int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
        // Pages are read until the service stops returning a continuation token. Example: a page
        // has three items and one has a bad signature; two are added to inv, the loop goes on, and
        // the method returns -1003.
        boolean verificationFailed = false;
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), itemType, continueToken);
            // A bundle without RESPONSE_CODE counts as success.
            int response = ownedItems.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A failing page stops the loop, but items added from earlier pages stay in inv.
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Purchase data and signatures are paired by index, so the two lists must line up
            // entry for entry.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    inv.addPurchase(new Purchase(itemType, purchaseData, signature));
                } else {
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // Every early exit below clears the lock again. On a successful launch it stays set until
        // handleActivityResult runs.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle;
            // With no old SKUs this is a plain API 3 purchase; otherwise the API 5 call replaces
            // those SKUs with the new one.
            if (oldSkus == null || oldSkus.isEmpty()) {
                buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, extraData);
            } else {
                buyIntentBundle = mService.getBuyIntentToReplaceSkus(5, mContext.getPackageName(), oldSkus, sku, itemType, extraData);
            }
            // A bundle without RESPONSE_CODE is treated as success, just as in queryPurchases.
            int response = buyIntentBundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // These are stored only once the buy intent exists, so a failed launch leaves no
            // pending listener behind.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // The purchase screen's outcome is delivered to the activity's onActivityResult, which
            // has to pass it on to handleActivityResult to finish the flow.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to start the purchase flow: " + e), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for other request codes so the caller can handle them itself; before any
        // purchase mRequestCode is 0, so a result with code 0 would be claimed here.
        if (requestCode != mRequestCode) return false;
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is taken and cleared before it is called, so a repeated result with the
        // same code is consumed but reported only once.
        mPurchaseListener = null;
        if (listener == null) return true;

        IabResult result;
        Purchase purchase = null;
        // The checks run in this order: user cancel, then any other non-OK result or missing data,
        // then a service error code, then the signature, and parsing only last.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
            // The service's own nonzero code is passed through unchanged; the default of 0 is
            // never used here, because this branch is reached only when RESPONSE_CODE is present
            // and non-OK.
            result = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Problem purchasing item.");
        } else if (!verifyPurchase(mSignatureBase64, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
        } else {
            try {
                purchase = new Purchase(mPurchasingItemType, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    // RSA (X.509 key, SHA1withRSA) check of the signed data against the app's base64 public key.
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any null or empty input fails at once, without touching the crypto classes.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The base64 decoding throws IllegalArgumentException on malformed input and key
            // parsing throws a GeneralSecurityException; both are caught below and turn into
            // false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON string, so the data must be
            // passed on unaltered; re-serialised JSON would fail.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    /**
     * Nothing here is synchronized; the check and set assume that all callers start operations
     * from the same thread.
     */
    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    void logDebug(String msg) {
        // Logging happens only after enableDebugLogging(true).
        if (mDebugLog) Log.d(TAG, msg);
    }
}
