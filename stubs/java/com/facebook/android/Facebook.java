/*
 * Stand-in for the session object of the Facebook Android SDK, which no registry serves. Facebook
 * is a sign-in service that can't be had here: authorize completes at once with a new token, and
 * logout forgets it. Only the members that FacebookHelper calls are here.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = appId + "|" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
		listener.onComplete(values);
	}

	public String logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onCancel();
	}
}
