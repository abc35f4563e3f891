/*
 * Stand-in for the Play Store's in-app billing service behind IInAppBillingService (not the real
 * service, which lives in the Play Store app). It answers unpaid: billing and subscriptions are
 * supported, nothing is owned, and a buy intent opens the store but is never completed as paid.
 * It has no signing key, so what it lists carries an empty signature.
 *
 * Registering it is the run's or test's part, e.g. with Robolectric:
 *   PlayStoreBillingStandIn billing = new PlayStoreBillingStandIn(context);
 *   shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
 *       new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
 *       new ComponentName("com.android.vending", "InAppBillingService"), billing);
 * Test hook (tests only): ownForTests(sku) makes that subscription owned.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final ArrayList<String> ownedSkus = new ArrayList<>();
    private final ArrayList<String> ownedData = new ArrayList<>();
    private final ArrayList<String> ownedSignatures = new ArrayList<>();

    public PlayStoreBillingStandIn(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        boolean subs = "subs".equals(type);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", subs ? new ArrayList<>(ownedSkus) : new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", subs ? new ArrayList<>(ownedData) : new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", subs ? new ArrayList<>(ownedSignatures) : new ArrayList<String>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + packageName))
                .setPackage("com.android.vending");
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, store, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    public void ownForTests(String sku) {
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", "GPA.STAND-IN-" + (ownedSkus.size() + 1));
            purchase.put("packageName", context.getPackageName());
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", "");
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            purchase.put("autoRenewing", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ownedSkus.add(sku);
        ownedData.add(purchase.toString());
        ownedSignatures.add("");
    }
}
