// Stand-in for the Facebook SDK's GraphRequest: "me" answers with the fields of the stand-in account
// (LoginManager.setStandInAccount) whose token is given, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject json = null;
            String[] account = LoginManager.getInstance().getAccount();
            if (account != null && accessToken != null && account[3].equals(accessToken.getToken())) {
                json = new JSONObject();
                String fields = parameters.getString("fields", "id,name,email");
                try {
                    for (String field : fields.split(",")) {
                        if (field.equals("id")) json.put("id", account[0]);
                        else if (field.equals("name")) json.put("name", account[1]);
                        else if (field.equals("email")) json.put("email", account[2]);
                    }
                } catch (JSONException e) {
                    json = null;
                }
            }
            callback.onCompleted(json, new GraphResponse(json));
        });
    }
}
