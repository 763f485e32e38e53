// Stands in for Facebook's SDK: a Graph API request, answered from the session's account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private final Session session;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/** Asks for the signed-in user: null for the user when the request fails. */
	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject graphObject = response.getGraphObject();
				callback.onCompleted(graphObject == null ? null : new GraphUser(graphObject.getInnerJSONObject()), response);
			}
		});
	}

	/** Runs the request; the callback hears the answer on the main thread. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response response = new Response(answer());
				if (callback != null)
					callback.onCompleted(response);
			}
		});
	}

	/** The account's user for "me", its ids for "me/ids_for_business"; null without an open session or a network, or for other paths. */
	private GraphObject answer() {
		if (session == null || !session.isOpened() || httpMethod != HttpMethod.GET || !session.hasNetwork())
			return null;
		try {
			String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
			if (path.equals("me"))
				return new GraphObject(new JSONObject().put("id", session.getAccountId()).put("name", session.getAccountName()));
			if (path.equals("me/ids_for_business"))
				return new GraphObject(new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", session.getAccountId()))));
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		return null;
	}
}
