package app.model;

/**
 * One device of the cloud account. checked marks it in the device list.
 */
public class DeviceItem {
    public final long id;
    public final String name;
    public final long userId;
    public final String deviceToken;
    public final long subscriptionId;
    public final String subscriptionToken;
    public final String phoneInfo;
    public final String os;
    public final String model;
    public final String imei;
    public final String timezone;
    public final long dateTime;
    public boolean checked;

    public DeviceItem(long id, String name, long userId, String deviceToken, long subscriptionId, String subscriptionToken,
                      String phoneInfo, String os, String model, String imei, String timezone, long dateTime) {
        this.id = id;
        this.name = name;
        this.userId = userId;
        this.deviceToken = deviceToken;
        this.subscriptionId = subscriptionId;
        this.subscriptionToken = subscriptionToken;
        this.phoneInfo = phoneInfo;
        this.os = os;
        this.model = model;
        this.imei = imei;
        this.timezone = timezone;
        this.dateTime = dateTime;
    }

    /** The line under the name: os and model. */
    public String subtitle() {
        return os + " " + model;
    }
}
