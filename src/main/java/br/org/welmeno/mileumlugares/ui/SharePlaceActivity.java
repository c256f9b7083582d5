/*
 * Lets the user share one place, received as a serialized "place" extra, through Facebook,
 * Twitter, email or SMS. onCreate loads the place's details from the repository, preselects
 * Facebook and pre-fills an editable message capped at 450 characters. The two toggles act as a
 * pair, and switching resets both the text and the cap, which is 140 for Twitter. shareClick posts
 * to whichever network is checked: Facebook gets the featured asset photo, with credits prepended,
 * when the place has one, while Twitter posts in a background task once logged in. The share
 * button is enabled only while the message is non-empty.
 */
package br.org.welmeno.mileumlugares.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.model.Place;
import br.org.welmeno.mileumlugares.model.Repository;
import br.org.welmeno.mileumlugares.social.FacebookHelper;
import br.org.welmeno.mileumlugares.social.IFacebookListener;
import br.org.welmeno.mileumlugares.social.TwitterHelper;
import br.org.welmeno.mileumlugares.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class SharePlaceActivity extends Activity implements TextWatcher, IFacebookListener {
	private ToggleButton btnFacebook, btnTwitter;
	private EditText edt;
	private Place place;
	
	private Repository repo;

	private TwitterHelper twitHelper;
	private FacebookHelper facebookHelper;

	/**
	 * Replaced on each toggle switch so the edit box enforces the current network's limit.
	 */
	InputFilter maxLengthFilter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.place_share);

		edt = (EditText) findViewById(R.id.edtShareText);
		edt.addTextChangedListener(this);

		// Every view and share action below reads this place, so the screen depends on the extra
		// being present.
		place = (Place) getIntent().getSerializableExtra("place");
		((TextView) findViewById(R.id.txtName)).setText(place.getName());
		((TextView) findViewById(R.id.txtCityState)).setText(place.getCity() + " - " + place.getState());
		
		repo = new Repository(this);
		// Details must be filled before the Facebook text and description are read for the message
		// and the share intents.
		repo.fillPlaceDetails(place);

		btnFacebook = (ToggleButton) findViewById(R.id.btnFacebook);
		btnFacebook.setChecked(true);

		maxLengthFilter = new InputFilter.LengthFilter(450);
		// The filter is set before the text, so the pre-filled message is also held to 450
		// characters.
		edt.setFilters(new InputFilter[] { maxLengthFilter });
		edt.setText(place.getName() + " - " + place.getCity() + " - " + place.getState() + "\n" + place.getFacebookText());

		facebookHelper = new FacebookHelper(this);
		facebookHelper.setObserver(this);

		btnTwitter = (ToggleButton) findViewById(R.id.btnTwitter);
		twitHelper = TwitterHelper.getInstance();
	}

	public void toggleClick(View v) {
		ToggleButton toggle = (ToggleButton) v;
		// Clearing first disables the share button through afterTextChanged until a default text
		// is set again.
		edt.setText("");

		if (v.getId() == R.id.btnTwitter) {
			if (btnFacebook.isChecked()) {
				btnFacebook.setChecked(false);
				btnTwitter.setChecked(true);
			} else {
				btnFacebook.setChecked(false);
				btnTwitter.setChecked(true);
			}

			// Twitter messages are capped at 140 characters, replacing the 450 cap used for
			// Facebook.
			maxLengthFilter = new InputFilter.LengthFilter(140);
			edt.setFilters(new InputFilter[] { maxLengthFilter });

			if (toggle.isChecked()) {
				edt.setText(getResources().getString(R.string.str_default_twitter, place.getName(), place.getSubcategory()));
			}

		} else if (v.getId() == R.id.btnFacebook) {
			if (btnTwitter.isChecked()) {
				btnFacebook.setChecked(true);
				btnTwitter.setChecked(false);
			} else {
				btnFacebook.setChecked(true);
				btnTwitter.setChecked(false);
			}

			maxLengthFilter = new InputFilter.LengthFilter(450);
			edt.setFilters(new InputFilter[] { maxLengthFilter });

			if (toggle.isChecked()) {
				edt.setText(place.getName() + " - " + place.getCity() + " - " + place.getState() + "\n" + place.getFacebookText());
			}
		}
	}

	public void shareMail(View v) {
		if (Util.hasInternetConnection(this)) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.str_email_subject));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, place.getName() + " - " + place.getCity() + " - " + place.getState() + "\n" + place.getDescription());
			startActivity(emailIntent);
		} else {
			Util.showToast(this, R.string.err_no_internet_connection);
		}
	}

	public void shareSms(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
			intent.putExtra("sms_body", place.getName() + " - " + place.getCity() + " - " + place.getState() + "\n" + place.getDescription());
			startActivity(intent);
		} catch (Exception e) {
			Util.showToast(this, R.string.err_intent_not_supported);
		}
	}

	public void shareClick(View view) {
		if (btnFacebook.isChecked()) {
			if (Util.hasInternetConnection(this)) {
				if (place.hasBigPhoto()) {
					try {
						// The photo path is built from the place id, e.g. id 42 opens
						// "Fotos/42-featured.jpg".
						InputStream is = getAssets().open("Fotos/" + place.getId() + "-featured.jpg");
						if (place.getCredits() != null) {
							String messageFacebook = place.getCredits() + "\n" + edt.getText().toString();
							// The last argument is 0 when a photo stream is passed and 1 for a
							// text-only post below.
							facebookHelper.postFacebook(is, messageFacebook, 0);
						} else {
							facebookHelper.postFacebook(is, edt.getText().toString(), 0);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					facebookHelper.postFacebook(null, edt.getText().toString(), 1);
				}
			} else {
				Util.showToast(this, R.string.err_no_internet_connection);
			}
		} else if (btnTwitter.isChecked()) {
			if (Util.hasInternetConnection(this)) {
				// When not logged in, this tap only starts login; the user has to share again
				// afterward to post.
				if (twitHelper.isLoggedIn(this)) {
					postTextInTwitter();
				} else {
					loginTwitter();
				}
			} else {
				Util.showToast(this, R.string.err_no_internet_connection);
			}
		}
	}

	private void postTextInTwitter() {
		// The text is read on the UI thread and handed to the task as params[0].
		String tweet = edt.getText().toString();

		// The dialog is shown before the background work starts and dismissed in onPostExecute.
		// Because it cannot be cancelled, the screen stays blocked until the update finishes.
		new AsyncTask<String, Void, Integer>() {
			private ProgressDialog progressDialog;

			private final int RESULT_SUCCESS = 1;
			private final int RESULT_TWITTER_EXCEPTION = 2;
			private final int RESULT_GENERIC_EXCEPTION = 3;

			@SuppressWarnings("deprecation")
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				progressDialog = new ProgressDialog(SharePlaceActivity.this);
				progressDialog.setTitle(getString(R.string.str_please_wait));
				progressDialog.setMessage(getString(R.string.str_updating_twitter_status));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected Integer doInBackground(String... params) {
				int result;

				try {
					twitHelper.updateStatus(SharePlaceActivity.this, params[0]);
					result = RESULT_SUCCESS;
				} catch (TwitterHelper.TwitterHelperException the) {
					the.printStackTrace();
					result = RESULT_TWITTER_EXCEPTION;
				} catch (Exception e) {
					e.printStackTrace();
					result = RESULT_GENERIC_EXCEPTION;
				}

				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				progressDialog.dismiss();

				switch (result) {
				case RESULT_SUCCESS:
					Util.showToast(SharePlaceActivity.this, R.string.str_place_shared);
					break;

				case RESULT_TWITTER_EXCEPTION:
					Util.showToast(SharePlaceActivity.this, R.string.err_status_already_set);
					break;

				case RESULT_GENERIC_EXCEPTION:
					Util.showToast(SharePlaceActivity.this, R.string.err_update_status_twitter);

				default:
					break;
				}
			}
		}.execute(tweet);
	}

	private void loginTwitter() {
		try {
			// Any exception thrown while logging in leads to a logout before the error toast is
			// shown.
			if (Util.hasInternetConnection(this)) {
				twitHelper.login(this);
			} else {
				Util.showToast(this, R.string.err_no_internet_connection);
			}
		} catch (Exception e) {
			twitHelper.logOut(this);
			Util.showToast(this, R.string.err_login_twitter);
			e.printStackTrace();
		}
	}

	@Override
	public void onCompleteLogin() {
		// Once Facebook login finishes, the Facebook toggle is checked again.
		btnFacebook.setChecked(true);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * This runs after every change, including setText calls, so the share button follows whether
	 * the box holds any text.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		((Button) findViewById(R.id.btnShare)).setEnabled(s.length() > 0);
	}
	
	/**
	 * Opens the ads screen.
	 */
	public void adsClick(View v){
		Intent it = new Intent(this, AdsActivity.class);
		startActivity(it);
	}
}
