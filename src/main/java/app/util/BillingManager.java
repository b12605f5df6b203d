package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zenvira.tellalix.App;

import app.config.TransferConfig;
import app.listeners.StateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects on construction and loads details for the single configured product. It then runs the
 * purchase flow and consumes or acknowledges depending on consumable. Outcomes go to listener.
 */
public class BillingManager implements g.a.a.a.k_2, g.a.a.a.m_2, g.a.a.a.i_2, g.a.a.a.b {
  public final String tag = BillingManager.class.getSimpleName();
  public final boolean consumable;
  public SkuDetails pendingSku;

  public g.a.a.a.c billingClient;
  public StateListener listener;
  public ArrayList<SkuDetails> skuDetailsList;

  public BillingManager(Context context, boolean consumable, StateListener listener) {
    this.listener = listener;
    this.consumable = consumable;
    this.skuDetailsList = new ArrayList<>();
    connect(context);
  }

  public final void connect(Context context) {
    g.a.a.a.c.a builder = g.a.a.a.c.f(context);
    builder.b();
    builder.c(this);
    billingClient = builder.a();
    billingClient.i(new g.a.a.a.e_2() {
      @Override
      public void b() {
        Log.v(tag, "onBillingServiceDisconnected");
      }

      @Override
      public void a(g.a.a.a.g_2 billingResult) {
        // Only a result of 0 goes on to query product details. Anything else reports
        // NOT_INITIALIZED. The disconnect callback above only logs.
        Log.v(tag, "res => " + billingResult.a());
        int responseCode = billingResult.a();
        if (responseCode == 0) {
          querySkuDetails();
        } else {
          listener.onEvent(BillingError.NOT_INITIALIZED);
        }
      }
    });
  }

  public final ArrayList<String> getProductIds() {
    // The query always asks for exactly one id, taken from TransferConfig.
    ArrayList<String> skuList = new ArrayList<>();
    String sku = TransferConfig.getOneTimeTransferName();
    skuList.add(sku);
    return skuList;
  }

  public final void querySkuDetails() {
    // When billingClient.d() is false, nothing is queried and the listener hears nothing.
    if (billingClient.d()) {
      ArrayList<String> skuList = getProductIds();
      g.a.a.a.l_2.a params = g.a.a.a.l_2.c();
      params.b(skuList);
      params.c("inapp");
      billingClient.h(params.a(), this);
    }
  }

  @Override
  public void a(g.a.a.a.g_2 billingResult, List<SkuDetails> skuDetailsList) {
    Log.v(tag, "onSkuDetailsResponse, res => " + billingResult.a());
    // Details are appended, not replaced, so getSkuDetails returns the first match. onReset fires
    // only for a non-empty list with result 0.
    if (billingResult.a() == 0) {
      if (skuDetailsList.isEmpty() == false) {
        this.skuDetailsList.addAll(skuDetailsList);
        for (SkuDetails skuDetails : skuDetailsList) {
          Log.v(tag, "SkuDetails, skuDetails => " + skuDetails.c());
          Log.v(tag, "SkuDetails, org price => " + skuDetails.a());
          Log.v(tag, "SkuDetails, price => " + skuDetails.b());
        }
        listener.onReset();
      }
    }
  }

  public SkuDetails getSkuDetails(String sku) {
    for (int i = 0; i < skuDetailsList.size(); i++) {
      SkuDetails details = skuDetailsList.get(i);
      if (details.c().equals(sku))
        return details;
    }
    return null;
  }

  public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
    if (billingClient.d()) {
      // Remembered because the purchase callback matches against it and the result-7 path consumes
      // it.
      pendingSku = skuDetails;
      g.a.a.a.f_2.a builder = g.a.a.a.f_2.j();
      builder.b(skuDetails);
      g.a.a.a.f_2 billingFlowParams = builder.a();
      billingClient.e(activity, billingFlowParams);
    }
  }

  @Override
  public void b(g.a.a.a.g_2 billingResult, List<Purchase> purchases) {
    // Order matters: a null result first, then result 7, then null purchases. Result 7 is
    // therefore handled even when purchases is null.
    if (billingResult == null) {
      App.getInstance().permissionStore.log("In-App Error purchasing => billingResult is null");
      listener.onEvent(BillingError.GENERAL_ERROR);
      return;
    }

    if (billingResult.a() == 7) {
      App.getInstance().permissionStore.log("In-App successfully ITEM_ALREADY_OWNED");
      // Consumable items are consumed again. Otherwise the listener gets true.
      if (consumable)
        consumeExisting(pendingSku);
      else
        listener.onStateChanged(true);
      return;
    }
    if (purchases == null) {
      App.getInstance().permissionStore.log("In-App Error purchasing => purchase is null");
      listener.onEvent(BillingError.GENERAL_ERROR);
      return;
    }
    if (billingResult.a() == 0) {
      for (Purchase purchase : purchases) {
        // Only a purchase whose e() equals pendingSku.c() and whose b() is 1 is handled, and the
        // first such purchase returns. Every other case ends in FAILED_TO_PURCHASE.
        if(purchase.e().equals(pendingSku.c()))
        if (purchase.b() == 1) {
          App.getInstance().permissionStore.log("in App Purchase, product => " + purchase.a());
          if (consumable)
            consumePurchase(purchase);
          else
            acknowledgePurchase(purchase);
          return;
        }
      }
    }
    App.getInstance().permissionStore.log("In-App Error purchasing => Error purchasing, response code: " + billingResult.a());
    listener.onEvent(BillingError.FAILED_TO_PURCHASE);
  }

  public final void consumeExisting(SkuDetails skuDetails) {
    List<Purchase> purchases = billingClient.g("inapp").a();
    // An empty list reports FAILED_TO_PURCHASE. A list with no matching purchase returns without
    // telling the listener.
    if (purchases.isEmpty()) {
      listener.onEvent(BillingError.FAILED_TO_PURCHASE);
      return;
    }
    for (Purchase purchase : purchases) {
      if(purchase.e().equals(skuDetails.c())){
        consumePurchase(purchase);
        return;
      }
    }
  }

  public final void consumePurchase(Purchase purchase) {
    String purchaseToken = purchase.c();
    g.a.a.a.h_2.a consumeParams = g.a.a.a.h_2.c();
    consumeParams.b(purchaseToken);
    billingClient.b(consumeParams.a(), this);
  }

  public final void acknowledgePurchase(Purchase purchase) {
    g.a.a.a.a.a_2 acknowledgePurchaseParams = g.a.a.a.a.c();
    acknowledgePurchaseParams.b(purchase.c());
    g.a.a.a.a acknowledgePurchaseParams2 = acknowledgePurchaseParams.a();
    billingClient.a(acknowledgePurchaseParams2, this);
  }

  @Override
  public void c(g.a.a.a.g_2 billingResult) {
    App.getInstance().permissionStore.log("In-App successfully Acknowledge status: " + billingResult.a());
    // Acknowledge and consume success both report false, while the result-7 non-consumable path
    // reports true.
    if (billingResult.a() == 0) {
      App.getInstance().permissionStore.log("In-App successfully Acknowledge");
      listener.onStateChanged(false);
    } else {
      App.getInstance().permissionStore.log("In-App Error in Acknowledge ");
      listener.onEvent(BillingError.FAILED_TO_ACKNOWLEDGE);
    }
  }

  @Override
  public void d(g.a.a.a.g_2 billingResult, String s) {
    if (billingResult.a() == 0) {
      App.getInstance().permissionStore.log("In-App successfully consumed status: " + billingResult.a());
      listener.onStateChanged(false);
    } else {
      App.getInstance().permissionStore.log("In-App Error in consumed status: "+ billingResult.a());
      listener.onEvent(BillingError.FAILED_TO_CONSUME);
    }
  }

  public void disconnect() {
    billingClient.c();
    listener = null;
  }

  public boolean isReady() {
    // Ready requires the client check and at least one loaded product.
    return billingClient.d() && skuDetailsList.size() > 0;
  }
}
