package com.tapdaq.sdk.model.rewards;

import org.json.JSONObject;

/** Stand-in for the Tapdaq SDK's reward (see com.tapdaq.sdk.Tapdaq); the stand-in grants none. */
public class TDReward {
    private final String name;
    private final int value;

    public TDReward(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public boolean isValid() {
        return false;
    }

    public JSONObject getCustom_json() {
        return new JSONObject();
    }
}
