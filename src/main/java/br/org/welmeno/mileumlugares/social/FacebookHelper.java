/*
 * Links a Facebook account and posts a place, either as a photo with a caption or as a feed
 * message. Every isLoggedIn call reloads the token and its expiry from the default preferences, so
 * it sees a login made by any other instance. A post made without a valid session is kept as
 * pendingPost while authorize runs. When the login completes, the token is saved first, then the
 * observer is told, and then the kept post runs once. The answers to a request arrive through the
 * RequestListener methods of this class, and each one only shows a toast on the UI thread.
 */
package br.org.welmeno.mileumlugares.social;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.util.Util;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

/**
 * Liga a conta do Facebook e publica os lugares. A sessao (token e validade) fica nas
 * sharedpreferences, para que todas as telas vejam o mesmo estado.
 */
public class FacebookHelper implements AsyncFacebookRunner.RequestListener {

	/**
	 * The permission requested at login so that posts to the user's feed and photos are allowed.
	 */
	private static final String[] PERMISSIONS = { "publish_stream" };
	private static final String PREF_TOKEN = "facebook_token";
	private static final String PREF_EXPIRES = "facebook_expires";

	private Activity activity;
	private Facebook facebook;
	private SharedPreferences preferences;
	/**
	 * Optional; it may stay null, and then a completed login is simply not reported.
	 */
	private IFacebookListener observer;
	// Publicacao que espera o fim do login
	private Runnable pendingPost;

	public FacebookHelper(Activity activity) {
		this.activity = activity;
		facebook = new Facebook(activity.getPackageName());
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	public void setObserver(IFacebookListener observer) {
		this.observer = observer;
	}

	public boolean isLoggedIn() {
		// If nothing is stored, the token is null and the session is not valid, so a post starts a
		// login.
		facebook.setAccessToken(preferences.getString(PREF_TOKEN, null));
		facebook.setAccessExpires(preferences.getLong(PREF_EXPIRES, 0));
		return facebook.isSessionValid();
	}

	public void connectFacebook() {
		facebook.authorize(activity, PERMISSIONS, new Facebook.DialogListener() {

			@Override
			public void onComplete(Bundle values) {
				// Saved before the pending post runs, because that post calls isLoggedIn again,
				// which reads these preferences. Without the save it would start another login
				// instead of posting.
				preferences.edit().putString(PREF_TOKEN, facebook.getAccessToken())
						.putLong(PREF_EXPIRES, facebook.getAccessExpires()).commit();
				if (observer != null)
					observer.onCompleteLogin();
				if (pendingPost != null) {
					// Cleared before running, so a post that again finds no session can set a new
					// pending post without this one being repeated later.
					Runnable post = pendingPost;
					pendingPost = null;
					post.run();
				}
			}

			@Override
			public void onFacebookError(FacebookError e) {
				// Dropped on error or cancel, so an old message is not published after some later,
				// unrelated login.
				pendingPost = null;
				showToast(R.string.str_facebook_error);
			}

			@Override
			public void onCancel() {
				pendingPost = null;
			}
		});
	}

	public void disconnectFacebook() {
		facebook.logout(activity);
		// Both keys are removed, so isLoggedIn is false afterwards for every instance.
		preferences.edit().remove(PREF_TOKEN).remove(PREF_EXPIRES).commit();
	}

	/**
	 * Publica a mensagem: com type 0 como legenda da foto, com type 1 no mural. Sem login, faz o
	 * login antes e publica em seguida.
	 */
	public void postFacebook(final InputStream photo, final String message, final int type) {
		// Captures the same arguments, so after the login the post goes through this method again,
		// now with a session.
		if (!isLoggedIn()) {
			pendingPost = new Runnable() {
				@Override
				public void run() {
					postFacebook(photo, message, type);
				}
			};
			connectFacebook();
			return;
		}

		Bundle params = new Bundle();
		params.putString("message", message);
		String graphPath = "me/feed";
		// Only type 0 reads the photo and posts to me/photos. Any other type posts just the
		// message to me/feed and never touches the stream.
		if (type == 0) {
			try {
				params.putByteArray("picture", readAll(photo));
				graphPath = "me/photos";
			} catch (IOException e) {
				// Reuses the listener's error path to show the error toast; no request is sent.
				onIOException(e, null);
				return;
			}
		}
		// AsyncFacebookRunner runs the request away from the caller, so the listener methods below
		// hand their toasts to the UI thread through showToast.
		new AsyncFacebookRunner(facebook).request(graphPath, params, "POST", this, null);
	}

	private static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		// Copies the stream in 1024-byte chunks until read reports no more data. For example, a
		// 2500-byte photo arrives as 1024, 1024 and 452 bytes. The stream is closed here, so the
		// caller must not use it afterwards.
		while ((length = input.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}
		input.close();
		return output.toByteArray();
	}

	private void showToast(final int stringRes) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Util.showToast(activity, stringRes);
			}
		});
	}

	@Override
	public void onComplete(String response, Object state) {
		// Any completed request counts as shared; the response text is not inspected.
		showToast(R.string.str_place_shared);
	}

	@Override
	public void onIOException(IOException e, Object state) {
		showToast(R.string.str_facebook_error);
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		showToast(R.string.str_facebook_error);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		showToast(R.string.str_facebook_error);
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		showToast(R.string.str_facebook_error);
	}
}
