package app.util;

import app.ui.BaseFragment;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvira.tellalix.App;

import app.model.ProductItem;
import app.transfer.DataCategories;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Manages purchased product state.
 * Stores purchased ProductItem data and refund IDs in SharedPreferences.
 */
public class PurchaseStore {

	/**
	 * Reads all purchased ProductItems from preferences, adding every available
	 * content type that is missing with a count of 0.
	 */
	public static ArrayList<ProductItem> loadPurchases() {
		ArrayList<ProductItem> result = new ArrayList<ProductItem>();
		// The stored value is a JSON array of strings, each holding one item's own JSON. A missing
		// key reads as empty, so only the default categories are returned.
		String preference = BaseFragment.getPreferences().getString("PHPurchasedContentTypesJSON", "");
		if (preference.length() > 0) {
			try {
				JSONArray array = new JSONArray(preference);
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						// Each element must be a string. An item whose loadFromJson returns false
						// is dropped rather than failing the load.
						String str = (String) array.get(i);
						ProductItem item = new ProductItem();
						boolean isItem = item.loadFromJson(str);
						if (isItem) {
							result.add(item);
						}
					}
				}
			} catch (JSONException e) {
				// Items parsed before the error are kept, and the missing categories are still
				// filled in below.
				e.printStackTrace();
			}
		}

		// Every available category not already stored is appended with count 0, so callers see
		// each one at least once. Duplicates already stored are kept.
		ArrayList<String> available = DataCategories.getAvailableNames();
		for (String e : available) {
			boolean exists = false;

			for (ProductItem aResult : result) {
				if (aResult.contentType.equals(e)) {
					exists = true;
					break;
				}
			}

			if (!exists) {
				// If not found, add an object with a count value of 0
				ProductItem pI = new ProductItem(e, 0);

				result.add(pI);
			}
		}

		return result;
	}

	/**
	 * Returns the list of purchased product type IDs.
	 */
	public static ArrayList<String> getPurchasedIds() {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<ProductItem> pItems = loadPurchases();
		for (ProductItem pItem : pItems) {
			result.add(pItem.contentType);
		}
		return result;
	}

	/**
	 * Returns true if a purchase is recorded and not all purchased counts are zero.
	 */
	public static boolean isPurchaseStale() {
		boolean isStale = false;
		boolean hasPurchased = BaseFragment.getPreferences().getBoolean("PHhasPurchasedBOOL", false);
		if (hasPurchased) {
			ArrayList<ProductItem> items = loadPurchases();
			// The result is stale only when the flag is set and at least one count is above zero.
			isStale = !ProductItem.allCountsZero(items);
			if (!isStale) {
				SharedPreferences.Editor editor = BaseFragment.getPreferences().edit();
				editor.putBoolean("PHhasPurchasedBOOL", true);
				editor.commit();
			}
		}
		return isStale;
	}

	/**
	 * Records a new purchase, incrementing all counters.
	 */
	public static void recordPurchase(String refundId) {
		// This list includes the zero-count fill-ins, so every available category is incremented,
		// even ones never stored before.
		ArrayList<ProductItem> items = loadPurchases();
		for (ProductItem item : items) {
			item.count++;
		}

		// Save the updated purchases
		final SharedPreferences.Editor editor = BaseFragment.getPreferences().edit();
		// With a null refundId the counts still rise, but the refund list is left untouched.
		if (refundId != null) {
			// Add the refund ID
			ArrayList<String> refundIds = getRefundIds();
			refundIds.add(refundId);

			String jsonArray = JsonUtils.listToJsonArray(refundIds);
			editor.putString("PHPurchasedRefundIdsArrayJSON", jsonArray);
		}

		// The flag, refund list and items go into one commit, so readers never see only part of
		// the update.
		editor.putBoolean("PHhasPurchasedBOOL", true);
		String pItemsJSON = ProductItem.toJsonString(items);
		editor.putString("PHPurchasedContentTypesJSON", pItemsJSON);
		editor.commit();

		// Notify listeners
		Intent i = new Intent("NFPurchasesAdded");
		// The broadcast is sent after commit, so listeners reading preferences see the new counts.
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(i);
	}

	/**
	 * Returns the stored refund transaction IDs.
	 */
	public static ArrayList<String> getRefundIds() {
		String purchasedRefundIdsJson = BaseFragment.getPreferences().getString("PHPurchasedRefundIdsArrayJSON", "");
		return JsonUtils.parseJsonList(purchasedRefundIdsJson);
	}

	/**
	 * Processes a refund: removes the refund ID and decrements all counts.
	 */
	public static void processRefund(int quantity, ArrayList<String> refundedProductIdentifiers) {
		ArrayList<String> refundIds = getRefundIds();
		// At most one ID is removed per call, even when several listed identifiers are stored.
		for (String refundedId : refundedProductIdentifiers) {
			if (refundIds.contains(refundedId)) {
				refundIds.remove(refundedId);
				break;
			}
		}

		ArrayList<ProductItem> items = loadPurchases();
		for (ProductItem item : items) {
			// The same quantity is taken from every type, with a floor of 0. For example, count 1
			// with quantity 3 ends at 0.
			item.count -= quantity;

			// Clamp down on the capacity so that it doesn't go below
			// zero
			item.count = Math.max(0, item.count);
		}

		// Save the updated purchases
		SharedPreferences.Editor editor = BaseFragment.getPreferences().edit();

		// Save the remaining refund IDs
		String jsonArray = JsonUtils.listToJsonArray(refundIds);
		// The refund list is rewritten even when no ID matched.
		editor.putString("PHPurchasedRefundIdsArrayJSON", jsonArray);

		String pItemsJSON = ProductItem.toJsonString(items);
		editor.putString("PHPurchasedContentTypesJSON", pItemsJSON);

		editor.commit();

		// Notify listeners
		Intent i = new Intent("NFPurchasesRefunded");
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(i);
	}

	/**
	 * Decrements the count of the given content type and removes the matching refund ID.
	 */
	public static void consumeContent(String fileType, String productId) {
		// If fileType matches nothing, no count changes, but the list (with its fill-ins) is still
		// saved.
		ArrayList<ProductItem> items = loadPurchases();
		for (ProductItem item : items) {
			if (item.contentType.equals(fileType)) {
				if (item.count > 0) {
					item.count--;
				}
				break;
			}
		}

		// Save the updated purchases
		SharedPreferences.Editor editor = BaseFragment.getPreferences().edit();

		// See if we need to remove the productId
		if (productId != null) {
			boolean removeProductIdRefundId = false;
			ArrayList<String> refundIds = getRefundIds();
			for (String refundId : refundIds) {
				if (refundId.equals(productId)) {
					removeProductIdRefundId = true;
					break;
				}
			}

			if (removeProductIdRefundId) {
				// remove(Object) drops only the first equal entry.
				refundIds.remove(productId);

				String pItemsJSON = JsonUtils.listToJsonArray(refundIds);
				editor.putString("PHPurchasedRefundIdsArrayJSON", pItemsJSON);
			}
		}

		String pItemsJSON = ProductItem.toJsonString(items);
		editor.putString("PHPurchasedContentTypesJSON", pItemsJSON);
		editor.commit();
	}

	/**
	 * Returns the minimum count across all purchased product types.
	 */
	public static int getMinPurchaseCount() {
		// An empty list returns 0. Otherwise this returns the smallest count, including zero-count
		// fill-ins.
		int minCount = 0;
		boolean first = true;
		for (ProductItem pItem : loadPurchases()) {
			if (first) {
				minCount = pItem.count;
				first = false;
			} else {
				minCount = Math.min(minCount, pItem.count);
			}
		}
		return minCount;
	}
}
