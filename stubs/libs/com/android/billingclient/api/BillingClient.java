// Stand-in for the Google Play Billing Library 3.x (com.android.billingclient:billing:3.0.x),
// which the package registry here does not serve: only the members the app calls. There is no
// Play Store behind it: it connects at once, knows the products listed in the app's data file
// res/raw/billing_sku_details.json, owns nothing (unpaid), and every purchase flow ends without a
// purchase (USER_CANCELED). Only a test may give it purchases, through setPurchasesForTest.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.VisibleForTesting;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** The stand-in's data file: res/raw/billing_sku_details.json of the app. */
    private static final String SKU_DETAILS_RAW = "billing_sku_details";

    private static volatile List<Purchase> testPurchases = Collections.emptyList();

    /**
     * Test-only: the purchases the user owns from now on (queryPurchases, the purchase history),
     * and the one a purchase flow for the same SKU ends with. Nothing in the app calls it.
     */
    @VisibleForTesting
    public static void setPurchasesForTest(List<Purchase> purchases) {
        testPurchases = Collections.unmodifiableList(new ArrayList<>(purchases));
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; the real 3.x builder requires this call, and its build throws without
         * it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("setListener must be called before build: purchase results need a listener");
            }
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // This stub is ready at once and calls back before returning, while the real client binds
        // to the Play service and answers later; this stub never calls
        // onBillingServiceDisconnected.
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products()) {
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        // The listener is called on the caller's thread before this method returns, unlike the
        // real client's later answer.
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(owned(skuType));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        try {
            for (Purchase purchase : owned(skuType)) {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
            }
        } catch (JSONException e) {
            responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.ERROR, e.toString()), null);
            return;
        }
        responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records);
    }

    /** The flow's answer comes later on the main thread, as the Play purchase screen's would. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is unused: no purchase screen is shown, unlike the real client.
        final String sku = params.getSkuDetails().getSku();
        mainHandler.post(() -> {
            for (Purchase purchase : testPurchases) {
                if (purchase.getSku().equals(sku)) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                            Collections.singletonList(purchase));
                    return;
                }
            }
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "no Play Store here"), null);
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // This stub always answers OK and ignores the params; the real client sends the
        // acknowledgement to Play and can fail.
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    private List<Purchase> owned(String skuType) {
        List<String> skus = new ArrayList<>();
        for (SkuDetails details : products()) {
            if (details.getType().equals(skuType)) {
                skus.add(details.getSku());
            }
        }
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : testPurchases) {
            if (skus.contains(purchase.getSku())) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    private List<SkuDetails> products() {
        int id = context.getResources().getIdentifier(SKU_DETAILS_RAW, "raw", context.getPackageName());
        List<SkuDetails> products = new ArrayList<>();
        if (id == 0) {
            return products;
        }
        try (InputStream in = context.getResources().openRawResource(id);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray array = new JSONArray(scanner.hasNext() ? scanner.next() : "[]");
            for (int i = 0; i < array.length(); i++) {
                products.add(new SkuDetails(array.getJSONObject(i).toString()));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + SKU_DETAILS_RAW, e);
        }
        return products;
    }
}
