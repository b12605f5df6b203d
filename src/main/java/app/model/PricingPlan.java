package app.model;

import org.json.JSONObject;

/**
 * One cloud storage plan as the server lists it: id, display name, price and storage in GB.
 */
public class PricingPlan {
    public String id;
    public String name;
    public String price;
    public String storage;

    public static PricingPlan fromJson(JSONObject json) {
        PricingPlan plan = new PricingPlan();
        plan.id = json.optString("id");
        plan.name = json.optString("name");
        plan.price = json.optString("price");
        plan.storage = json.optString("storage");
        return plan;
    }
}
