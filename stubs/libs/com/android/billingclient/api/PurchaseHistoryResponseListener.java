// Stand-in for the Play Billing Library 3.x PurchaseHistoryResponseListener (see BillingClient.java).
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
