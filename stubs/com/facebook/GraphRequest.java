// Stand-in for the Facebook SDK's Graph API request (outside SDK, not rebuilt; no network). Its
// graph holds only the signed-in user, who has no friends: "/{id}/friends" gives an empty data
// list, "/{id}" the user's id, name and picture, anything else fails (no JSON). The answer arrives
// on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(answer()));
            }
        });
    }

    private JSONObject answer() {
        String id = accessToken.getUserId();
        try {
            if (graphPath.equals("/" + id + "/friends")) {
                return new JSONObject().put("data", new JSONArray());
            }
            if (graphPath.equals("/" + id)) {
                JSONObject picture = new JSONObject().put("data",
                        new JSONObject().put("url", "http://graph.facebook.com/" + id + "/picture"));
                return new JSONObject().put("id", id).put("name", id).put("picture", picture);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
