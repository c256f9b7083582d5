package br.org.welmeno.mileumlugares.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.util.Util;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Login OAuth no Twitter e atualizacao de status pelo twitter4j. A chave do aplicativo e os
 * enderecos do servico vem da configuracao do proprio twitter4j; o token de acesso fica nas
 * sharedpreferences.
 */
public class TwitterHelper {

	private static final String CALLBACK_URL = "mileumlugares://twitter";
	private static final String PREF_TOKEN = "twitter_token";
	private static final String PREF_SECRET = "twitter_secret";
	// O servico recusa um status repetido com este codigo
	private static final int ERROR_DUPLICATE_STATUS = 187;

	private static TwitterHelper instance = new TwitterHelper();

	private TwitterHelper() {
	}

	public static TwitterHelper getInstance() {
		return instance;
	}

	public boolean isLoggedIn(Context ctx) {
		return getPreferences(ctx).getString(PREF_TOKEN, null) != null;
	}

	/**
	 * Pede o request token e mostra a pagina de autorizacao num WebView; o retorno para a
	 * CALLBACK_URL traz o verifier, trocado pelo token de acesso.
	 */
	public void login(final Activity activity) throws TwitterException {
		final Twitter twitter = new TwitterFactory().getInstance();
		final RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL))
					return false;

				dialog.dismiss();
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					getPreferences(activity).edit().putString(PREF_TOKEN, accessToken.getToken())
							.putString(PREF_SECRET, accessToken.getTokenSecret()).commit();
				} catch (Exception e) {
					Util.showToast(activity, R.string.err_login_twitter);
					e.printStackTrace();
				}
				return true;
			}
		});
		webView.loadUrl(requestToken.getAuthorizationURL());
		dialog.setContentView(webView);
		dialog.show();
	}

	public void logOut(Context ctx) {
		getPreferences(ctx).edit().remove(PREF_TOKEN).remove(PREF_SECRET).commit();
	}

	public void updateStatus(Context ctx, String status) throws TwitterHelperException, TwitterException {
		SharedPreferences preferences = getPreferences(ctx);
		Twitter twitter = new TwitterFactory().getInstance(new AccessToken(
				preferences.getString(PREF_TOKEN, null), preferences.getString(PREF_SECRET, null)));
		try {
			twitter.updateStatus(status);
		} catch (TwitterException e) {
			if (e.getErrorCode() == ERROR_DUPLICATE_STATUS)
				throw new TwitterHelperException(e.getErrorMessage());
			throw e;
		}
	}

	private SharedPreferences getPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * O servico recusou o status, como faz com um repetido.
	 */
	public static class TwitterHelperException extends Exception {
		private static final long serialVersionUID = 1L;

		public TwitterHelperException(String message) {
			super(message);
		}
	}
}
