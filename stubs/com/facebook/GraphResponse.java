// Stand-in for the Facebook SDK's GraphResponse: the "me" answer of the stand-in account.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }
}
