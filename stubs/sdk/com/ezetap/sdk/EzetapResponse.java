package com.ezetap.sdk;

import org.json.JSONObject;

/**
 * Stand-in for the card terminal SDK's reply wrapper: reads the card type out of a payment reply
 * made by {@link com.eze.api.EzeTerminalActivity}.
 */
public class EzetapResponse {
    private final JSONObject response;

    public EzetapResponse(JSONObject response) {
        this.response = response;
    }

    public String getCardType() {
        JSONObject result = response.optJSONObject("result");
        JSONObject card = result == null ? null : result.optJSONObject("card");
        return card == null ? "" : card.optString("cardType");
    }
}
