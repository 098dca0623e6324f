// Stand-in for the Facebook SDK 4.x (sign-in is not rebuilt here): GraphRequest without the network. "/me"
// answers the signed-in account of the settings (id, name, email); a POST to ".../likes" likes when
// signin.facebook.like is "completed"; any other path answers an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	private final AccessToken token;
	private final String path;
	private final HttpMethod method;
	private final Callback callback;

	public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.token = token;
		this.path = graphPath;
		this.method = method;
		this.callback = callback;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(execute());
			}
		});
	}

	private GraphResponse execute() {
		if (token == null || !token.userId.equals(FacebookSdk.setting("id"))) {
			return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
		}
		try {
			if ("/me".equals(path)) {
				return new GraphResponse(new JSONObject().put("id", token.userId)
						.put("name", FacebookSdk.setting("name")).put("email", FacebookSdk.setting("email")), null);
			}
			if (method == HttpMethod.POST && path.endsWith("/likes") && "completed".equals(FacebookSdk.setting("like"))) {
				return new GraphResponse(new JSONObject().put("success", true), null);
			}
		} catch (JSONException e) {
			return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
		}
		return new GraphResponse(null, new FacebookRequestError("Unsupported request: " + method + " " + path));
	}

	public interface Callback {
		void onCompleted(GraphResponse response);
	}
}
