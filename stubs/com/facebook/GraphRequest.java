// Stand-in for the Facebook SDK's Graph API request (outside SDK, not rebuilt; no network). Its
// graph holds the signed-in user and the user's friends (stub.facebook.friends, see
// FacebookStandInActivity): "/{user}/friends" lists the friends (id and name), "/{id}" gives the
// id, name and picture of the user or a friend, anything else fails (no JSON). The answer arrives
// on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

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
        String user = accessToken.getUserId();
        List<String> friends = FacebookStandInActivity.friends();
        try {
            if (graphPath.equals("/" + user + "/friends")) {
                JSONArray data = new JSONArray();
                for (String friend : friends) {
                    data.put(new JSONObject().put("id", friend).put("name", friend));
                }
                return new JSONObject().put("data", data);
            }
            String id = graphPath.substring(1);
            if (id.equals(user) || friends.contains(id)) {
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
