package app.model;

import app.config.AppUtils;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;

import org.json.JSONObject;

/**
 * One cloud storage subscription as the server describes it. Dates are "yyyy-MM-dd HH:mm:ss";
 * status 0 is pending, anything else active.
 */
public class DeviceSubscription {
    public String planId = "";
    public int status;
    public int numDevices;
    public String storageBalance = "";
    public String storagePurchased = "";
    public String cost = "";
    public String statusDetails = "";
    public String createdAt = "";
    public String lastUpdate = "";
    public String startDate = "";
    public String expiryDate = "";
    public String lastPayment = "";
    public long packageId;

    public static DeviceSubscription fromJson(JSONObject json) {
        DeviceSubscription sub = new DeviceSubscription();
        sub.planId = json.optString("plan_id");
        sub.status = json.optInt("status");
        sub.numDevices = json.optInt("num_devices");
        sub.storageBalance = json.optString("storage_balance");
        sub.storagePurchased = json.optString("storage_purchased");
        sub.cost = json.optString("cost");
        sub.statusDetails = json.optString("status_details");
        sub.createdAt = json.optString("created_at");
        sub.lastUpdate = json.optString("last_update");
        sub.startDate = json.optString("start_date");
        sub.expiryDate = json.optString("expiry_date");
        sub.lastPayment = json.optString("last_payment");
        sub.packageId = json.optLong("package_id");
        return sub;
    }

    /** The day the subscription started, as dd/MM/yyyy. */
    public String getDateText() {
        return AppUtils.reformatDate(startDate);
    }

    public String getStatusText() {
        return App.getResText(status == 0 ? R.string.plan_status_pending : R.string.plan_status_active);
    }

    public String getLastPayment() {
        return AppUtils.reformatDate(lastPayment);
    }
}
