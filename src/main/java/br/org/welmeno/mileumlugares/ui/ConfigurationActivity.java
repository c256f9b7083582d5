/*
 * Settings screen with Facebook and Twitter on/off toggles, clearing a stored carrier code,
 * unmarking all places, and opening the ads screen. Each click handler that changes something goes
 * through showDialog with an option code. showDialog builds a confirm/cancel dialog whose buttons
 * perform the action and resync the toggles with the helpers' real login state. Toggle state is
 * read back from facebookHelper and twitterHelper in onResume, after most dialog buttons, and when
 * the Facebook login callback arrives, rather than trusted from the button itself.
 */
package br.org.welmeno.mileumlugares.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ToggleButton;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.model.Repository;
import br.org.welmeno.mileumlugares.social.FacebookHelper;
import br.org.welmeno.mileumlugares.social.IFacebookListener;
import br.org.welmeno.mileumlugares.social.TwitterHelper;
import br.org.welmeno.mileumlugares.util.Util;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class ConfigurationActivity extends Activity implements
		IFacebookListener, AsyncFacebookRunner.RequestListener {

	private SharedPreferences preferences;
	private ToggleButton tgbFacebook;
	private ToggleButton tgbTwitter;

	private FacebookHelper facebookHelper;
	private TwitterHelper twitterHelper;

	/**
	 * Rebuilt by every showDialog call; only the latest builder is kept.
	 */
	private AlertDialog.Builder alertDialog;
	private Repository repo;

	/**
	 * Option codes for showDialog's switch; each one selects the button actions of one dialog.
	 */
	private static final int CLEAN_CODE_CARRIER = 0;
	private static final int UNMARK_ALL_PLACES = 1;

	private static final int FACEBOOK_OFF = 2;
	private static final int FACEBOOK_ON = 3;
	private static final int TWITTER_OFF = 4;
	private static final int TWITTER_ON = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.config);

		// The default shared preferences hold the carrier code under the "operadora" key, which
		// cleanClick reads and the CLEAN_CODE_CARRIER dialog clears.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		repo = new Repository(this);

		tgbFacebook = (ToggleButton) findViewById(R.id.btnOnOffFacebook);
		tgbTwitter = (ToggleButton) findViewById(R.id.btnOnOffTwitter);

		facebookHelper = new FacebookHelper(this);
		// Registers this activity as the IFacebookListener whose onCompleteLogin resyncs the
		// Facebook toggle.
		facebookHelper.setObserver(this);

		// Obtained through getInstance rather than constructed, unlike facebookHelper.
		twitterHelper = TwitterHelper.getInstance();
	}

	public void adsClick(View v) {
		Intent it = new Intent(this, AdsActivity.class);
		startActivity(it);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resyncs on every resume, so login changes made while this screen was not in front show
		// up on return.
		tgbTwitter.setChecked(twitterHelper.isLoggedIn(this));
		tgbFacebook.setChecked(facebookHelper.isLoggedIn());
	}

	public void cleanClick(View v) {

		String codeCarrier = preferences.getString("operadora",
				null);

		// With no stored code there is nothing to clear, so a toast replaces the dialog.
		if (codeCarrier == null) {
			Util.showToast(this, R.string.str_without_code_carrier);
		} else {
			showDialog(
					getResources().getString(
							R.string.str_question_clean_code_carrier),
					getResources().getString(R.string.str_dialog_title),
					CLEAN_CODE_CARRIER);
		}
	}

	public void facebookOnOffClick(View v) {

		// A ToggleButton flips itself before its click handler runs. Each branch sets it back to
		// the current login state, so the toggle only changes after the dialog's action has taken
		// effect.
		if (Util.hasInternetConnection(getApplicationContext())) {
			/*
			 * Facebook.
			 */
			if (facebookHelper.isLoggedIn()) {
				tgbFacebook.setChecked(true);

				showDialog(getResources().getString(
						R.string.str_question_logout_facebook), getResources()
						.getString(R.string.str_dialog_title), FACEBOOK_OFF);
			} else {
				tgbFacebook.setChecked(false);

				showDialog(getResources().getString(
						R.string.str_question_login_facebook), getResources()
						.getString(R.string.str_dialog_title), FACEBOOK_ON);
			}
		} else {
			// Offline: no dialog is shown; the toggle is restored to the real state and a warning
			// toast appears.
			tgbFacebook.setChecked(facebookHelper.isLoggedIn());

			Util.showToast(this, R.string.err_no_internet_connection);
		}
	}

	public void twitterOnOffClick(View v) {

		if (Util.hasInternetConnection(getApplicationContext())) {
			/*
			 * Twitter.
			 */
			if (twitterHelper.isLoggedIn(this)) {
				tgbTwitter.setChecked(true);

				showDialog(getResources().getString(
						R.string.str_question_logout_twitter), getResources()
						.getString(R.string.str_dialog_title), TWITTER_OFF);
			} else {
				tgbTwitter.setChecked(false);

				showDialog(getResources().getString(
						R.string.str_question_login_twitter), getResources()
						.getString(R.string.str_dialog_title), TWITTER_ON);
			}
		} else {
			tgbTwitter.setChecked(twitterHelper.isLoggedIn(this));

			Util.showToast(this, R.string.err_no_internet_connection);
		}
	}

	public void unmarkAllPlacesClick(View v) {
		showDialog(getResources().getString(
				R.string.str_question_unmark_all_places), getResources()
				.getString(R.string.str_dialog_title), UNMARK_ALL_PLACES);
	}

	/**
	 * Shows message and title as given. opc must be one of the six option codes; an unknown code
	 * produces a dialog with no buttons.
	 */
	private void showDialog(String message, String title, int opc) {

		alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		switch (opc) {
		case FACEBOOK_OFF:
			alertDialog.setPositiveButton(R.string.str_dialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							facebookHelper.disconnectFacebook();

							/*
							 * Verifica se ainda está logado e atualiza o toggle
							 * button.
							 */
							tgbFacebook.setChecked(facebookHelper.isLoggedIn());
						}
					});

			alertDialog.setNegativeButton(R.string.str_dialog_cancelar,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

							/*
							 * Verifica se ainda está logado e atualiza o toggle
							 * button.
							 */
							tgbFacebook.setChecked(facebookHelper.isLoggedIn());
						}
					});
			break;
		case FACEBOOK_ON:
			alertDialog.setPositiveButton(R.string.str_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The toggle is not updated here. It changes when onCompleteLogin or
							// onResume reads the new login state.
							facebookHelper.connectFacebook();
						}
					});

			alertDialog.setNegativeButton(R.string.str_dialog_cancelar,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

							/*
							 * Verifica se ainda está logado e atualiza o toggle
							 * button.
							 */
							tgbFacebook.setChecked(facebookHelper.isLoggedIn());
						}
					});
			break;
		case TWITTER_OFF:
			alertDialog.setPositiveButton(R.string.str_dialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							twitterHelper.logOut(ConfigurationActivity.this);

							/*
							 * Verifica se ainda está logado e atualiza o toggle
							 * button.
							 */
							tgbTwitter.setChecked(twitterHelper
									.isLoggedIn(ConfigurationActivity.this));
						}
					});

			alertDialog.setNegativeButton(R.string.str_dialog_cancelar,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

							/*
							 * Verifica se ainda está logado e atualiza o toggle
							 * button.
							 */
							tgbTwitter.setChecked(twitterHelper
									.isLoggedIn(ConfigurationActivity.this));
						}
					});

			break;
		case TWITTER_ON:
			alertDialog.setPositiveButton(R.string.str_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								// On any exception the helper is logged out before the error
								// toast, leaving Twitter in the logged-out state.
								twitterHelper.login(ConfigurationActivity.this);
							} catch (Exception e) {
								twitterHelper
										.logOut(ConfigurationActivity.this);

								Util.showToast(ConfigurationActivity.this,
										R.string.err_login_twitter);

								e.printStackTrace();
							}
						}
					});

			alertDialog.setNegativeButton(R.string.str_dialog_cancelar,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

							/*
							 * Verifica se ainda está logado e atualiza o toggle
							 * button.
							 */
							tgbTwitter.setChecked(twitterHelper
									.isLoggedIn(ConfigurationActivity.this));
						}
					});
			break;
		case CLEAN_CODE_CARRIER:
			alertDialog.setPositiveButton(R.string.str_dialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Storing null for a key removes it from SharedPreferences, so a later
							// cleanClick finds null and shows the no-code toast.
							preferences.edit()
									.putString("operadora", null)
									.commit();
						}
					});

			alertDialog.setNegativeButton(R.string.str_dialog_cancelar,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			break;
		case UNMARK_ALL_PLACES:
			alertDialog.setPositiveButton(R.string.str_dialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Delegates to the repository; no toggle is involved and nothing is
							// shown afterwards.
							repo.unmarkAllPlaces();
						}
					});

			alertDialog.setNegativeButton(R.string.str_dialog_cancelar,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			break;
		}
		// Cancelling by the back key or an outside touch, and the cancel buttons through
		// dialog.cancel(), all end up here. This listener resyncs the Facebook toggle for every
		// option code, including the Twitter and non-social ones.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				tgbFacebook.setChecked(facebookHelper.isLoggedIn());
			}
		});

		Util.showStyledDialog(alertDialog, true);
	}

	/**
	 * These are the AsyncFacebookRunner.RequestListener callbacks; none of them act on their
	 * result.
	 */
	@Override
	public void onComplete(String response, final Object state) {
	}

	@Override
	public void onIOException(IOException e, Object state) {
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
	}

	@Override
	public void onCompleteLogin() {

		tgbFacebook.setChecked(facebookHelper.isLoggedIn());
	}
}
