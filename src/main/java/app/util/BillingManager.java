/*
 * Runs an in-app purchase of one product through the Play Billing library and reports results to a
 * StateListener. The constructor connects at once, and a successful setup queries product details,
 * which fill skuDetailsList and trigger onReset. launchPurchaseFlow records pendingSku.
 * onPurchasesUpdated then consumes or acknowledges the matching purchase, depending on consumable.
 * The consume and acknowledge callbacks end in onStateChanged(false) or an error event. An
 * already-owned result consumes the existing purchase again or reports onStateChanged(true).
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenvira.tellalix.App;

import app.config.TransferConfig;
import app.listeners.StateListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener, SkuDetailsResponseListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener {
  public final String tag = BillingManager.class.getSimpleName();
  /**
   * Fixed at construction, this chooses between consuming each completed purchase, which lets the
   * product be bought again, and acknowledging it.
   */
  public final boolean consumable;
  /**
   * Set only by launchPurchaseFlow and read by onPurchasesUpdated and the already-owned path, so a
   * purchase callback must follow a launch from this object.
   */
  public SkuDetails pendingSku;

  public BillingClient billingClient;
  public StateListener listener;
  /**
   * Every successful details response adds to this list and nothing here clears it. Repeated
   * queries can therefore add the same product again, and getSkuDetails returns the first match.
   */
  public ArrayList<SkuDetails> skuDetailsList;

  public BillingManager(Context context, boolean consumable, StateListener listener) {
    this.listener = listener;
    this.consumable = consumable;
    this.skuDetailsList = new ArrayList<>();
    connect(context);
  }

  public final void connect(Context context) {
    BillingClient.Builder builder = BillingClient.newBuilder(context);
    builder.enablePendingPurchases();
    builder.setListener(this);
    billingClient = builder.build();
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingServiceDisconnected() {
        Log.v(tag, "onBillingServiceDisconnected");
      }

      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        Log.v(tag, "res => " + billingResult.getResponseCode());
        int responseCode = billingResult.getResponseCode();
        // Response code 0 is BillingResponseCode.OK. Any other setup result reports
        // NOT_INITIALIZED, and a later disconnection is only logged, with no reconnect.
        if (responseCode == 0) {
          querySkuDetails();
        } else {
          listener.onEvent(BillingStatus.NOT_INITIALIZED);
        }
      }
    });
  }

  /**
   * The list holds a single product id taken from TransferConfig.
   */
  public final ArrayList<String> getProductIds() {
    ArrayList<String> skuList = new ArrayList<>();
    String sku = TransferConfig.getOneTimeTransferName();
    skuList.add(sku);
    return skuList;
  }

  public final void querySkuDetails() {
    // When billingClient.isReady() is false, nothing is queried and the listener hears nothing.
    if (billingClient.isReady()) {
      ArrayList<String> skuList = getProductIds();
      SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
      params.setSkusList(skuList);
      // "inapp" selects one-time products rather than subscriptions.
      params.setType("inapp");
      billingClient.querySkuDetailsAsync(params.build(), this);
    }
  }

  @Override
  public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
    Log.v(tag, "onSkuDetailsResponse, res => " + billingResult.getResponseCode());
    if (billingResult.getResponseCode() == 0) {
      // An empty list leaves state unchanged and sends no callback, so isReady stays false.
      if (skuDetailsList.isEmpty() == false) {
        this.skuDetailsList.addAll(skuDetailsList);
        for (SkuDetails skuDetails : skuDetailsList) {
          Log.v(tag, "SkuDetails, skuDetails => " + skuDetails.getSku());
          Log.v(tag, "SkuDetails, org price => " + skuDetails.getOriginalPrice());
          Log.v(tag, "SkuDetails, price => " + skuDetails.getPrice());
        }
        listener.onReset();
      }
    }
  }

  public SkuDetails getSkuDetails(String sku) {
    for (int i = 0; i < skuDetailsList.size(); i++) {
      SkuDetails details = skuDetailsList.get(i);
      if (details.getSku().equals(sku))
        return details;
    }
    return null;
  }

  public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
    if (billingClient.isReady()) {
      // Stored before the flow starts because the result arrives later in onPurchasesUpdated,
      // which matches purchases against it. If the client is not ready, nothing happens and no
      // callback fires.
      pendingSku = skuDetails;
      BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
      builder.setSkuDetails(skuDetails);
      BillingFlowParams billingFlowParams = builder.build();
      billingClient.launchBillingFlow(activity, billingFlowParams);
    }
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    if (billingResult == null) {
      App.getInstance().permissionStore.log("In-App Error purchasing => billingResult is null");
      listener.onEvent(BillingStatus.GENERAL_ERROR);
      return;
    }

    // Code 7 is ITEM_ALREADY_OWNED. A consumable product is consumed again so it can be bought
    // again; otherwise ownership is reported with onStateChanged(true).
    if (billingResult.getResponseCode() == 7) {
      App.getInstance().permissionStore.log("In-App successfully ITEM_ALREADY_OWNED");
      if (consumable)
        consumeExisting(pendingSku);
      else
        listener.onStateChanged(true);
      return;
    }
    if (purchases == null) {
      App.getInstance().permissionStore.log("In-App Error purchasing => purchase is null");
      listener.onEvent(BillingStatus.GENERAL_ERROR);
      return;
    }
    // A non-OK code, or an OK result whose purchases do not match pendingSku, falls through to the
    // FAILED_TO_PURCHASE report below.
    if (billingResult.getResponseCode() == 0) {
      for (Purchase purchase : purchases) {
        // Only a purchase whose skus hold pendingSku's sku and whose state is 1 is handled, and the
        // first such purchase returns. Every other case ends in FAILED_TO_PURCHASE.
        if(purchase.getSkus().contains(pendingSku.getSku()))
        if (purchase.getPurchaseState() == 1) {
          App.getInstance().permissionStore.log("in App Purchase, product => " + purchase.getOrderId());
          if (consumable)
            consumePurchase(purchase);
          else
            acknowledgePurchase(purchase);
          return;
        }
      }
    }
    App.getInstance().permissionStore.log("In-App Error purchasing => Error purchasing, response code: " + billingResult.getResponseCode());
    listener.onEvent(BillingStatus.FAILED_TO_PURCHASE);
  }

  public final void consumeExisting(SkuDetails skuDetails) {
    // Lists owned one-time purchases synchronously. An empty list reports FAILED_TO_PURCHASE, but
    // a non-empty list with no matching sku returns without any callback.
    List<Purchase> purchases = billingClient.queryPurchases("inapp").getPurchasesList();
    if (purchases.isEmpty()) {
      listener.onEvent(BillingStatus.FAILED_TO_PURCHASE);
      return;
    }
    for (Purchase purchase : purchases) {
      if(purchase.getSkus().contains(skuDetails.getSku())){
        consumePurchase(purchase);
        return;
      }
    }
  }

  public final void consumePurchase(Purchase purchase) {
    // Consuming is keyed by the purchase token, and the result comes back in onConsumeResponse on
    // this object.
    String purchaseToken = purchase.getPurchaseToken();
    ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
    consumeParams.setPurchaseToken(purchaseToken);
    billingClient.consumeAsync(consumeParams.build(), this);
  }

  public final void acknowledgePurchase(Purchase purchase) {
    AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder();
    acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
    AcknowledgePurchaseParams acknowledgePurchaseParams2 = acknowledgePurchaseParams.build();
    // The result arrives in onAcknowledgePurchaseResponse, where success reports
    // onStateChanged(false), the same as a consume.
    billingClient.acknowledgePurchase(acknowledgePurchaseParams2, this);
  }

  @Override
  public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    App.getInstance().permissionStore.log("In-App successfully Acknowledge status: " + billingResult.getResponseCode());
    if (billingResult.getResponseCode() == 0) {
      App.getInstance().permissionStore.log("In-App successfully Acknowledge");
      listener.onStateChanged(false);
    } else {
      App.getInstance().permissionStore.log("In-App Error in Acknowledge ");
      listener.onEvent(BillingStatus.FAILED_TO_ACKNOWLEDGE);
    }
  }

  @Override
  public void onConsumeResponse(BillingResult billingResult, String s) {
    if (billingResult.getResponseCode() == 0) {
      App.getInstance().permissionStore.log("In-App successfully consumed status: " + billingResult.getResponseCode());
      listener.onStateChanged(false);
    } else {
      App.getInstance().permissionStore.log("In-App Error in consumed status: "+ billingResult.getResponseCode());
      listener.onEvent(BillingStatus.FAILED_TO_CONSUME);
    }
  }

  /**
   * The listener is dropped along with the connection, so no further events reach the previous
   * caller.
   */
  public void disconnect() {
    billingClient.endConnection();
    listener = null;
  }

  public boolean isReady() {
    // Ready means connected with at least one product's details loaded, since launchPurchaseFlow
    // needs a SkuDetails from that list.
    return billingClient.isReady() && skuDetailsList.size() > 0;
  }
}
