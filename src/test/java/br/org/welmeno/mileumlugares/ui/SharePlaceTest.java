/*
 * Tests the share screen opened from a place's details. It covers the text and length limit that
 * follow the chosen network, the mail and SMS intents, and Facebook posts with or without a photo.
 * It also covers Twitter sign-in, tweeting and the failure toasts. Facebook requests are read back
 * from the list that AsyncFacebookRunner.getPosted returns. The Twitter test stops its
 * TwitterService to cause a failure and then recreates it on the same port.
 */
package br.org.welmeno.mileumlugares.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.ToggleButton;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.AppTest;
import br.org.welmeno.mileumlugares.social.FacebookHelper;
import br.org.welmeno.mileumlugares.social.TwitterHelper;

import com.facebook.android.AsyncFacebookRunner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.TwitterService;

public class SharePlaceTest extends AppTest {

	/** Opens the share screen of a place from its details, as the app does. */
	private SharePlaceActivity openShare(long id) {
		PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class, placeIntent(id)).setup().get();
		click(details, R.id.btn_share);
		// Robolectric only records the started intent, so it is built here into a set-up
		// SharePlaceActivity.
		return Robolectric.buildActivity(SharePlaceActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
	}

	private static boolean checked(SharePlaceActivity share, int id) {
		return ((ToggleButton) share.findViewById(id)).isChecked();
	}

	private static int maxLength(SharePlaceActivity share) {
		// Returns the limit of the first input filter on the text field, which must be a
		// LengthFilter or the cast fails.
		return ((InputFilter.LengthFilter) ((EditText) share.findViewById(R.id.edtShareText)).getFilters()[0]).getMax();
	}

	@Test
	public void textsFollowTheNetworkChosen() {
		SharePlaceActivity share = openShare(2);
		String facebookText = "Pão de Açúcar - Rio de Janeiro - RJ\nSubir de bondinho ao fim da tarde vale cada minuto.";
		assertTrue(checked(share, R.id.btnFacebook));
		assertEquals(facebookText, text(share, R.id.edtShareText));
		// Facebook is chosen at first, with a limit of 450 characters. Choosing Twitter switches
		// to its template text and a limit of 140.
		assertEquals(450, maxLength(share));

		click(share, R.id.btnTwitter);
		assertTrue(checked(share, R.id.btnTwitter));
		assertFalse(checked(share, R.id.btnFacebook));
		// The Twitter text is the str_default_twitter template, filled with the place name and
		// Paisagem.
		assertEquals(app.getString(R.string.str_default_twitter, "Pão de Açúcar", "Paisagem"), text(share, R.id.edtShareText));
		assertEquals(140, maxLength(share));

		// The two toggles act as a pair: choosing one unchecks the other and restores that
		// network's text and limit.
		click(share, R.id.btnFacebook);
		assertFalse(checked(share, R.id.btnTwitter));
		assertEquals(facebookText, text(share, R.id.edtShareText));
		assertEquals(450, maxLength(share));

		((EditText) share.findViewById(R.id.edtShareText)).setText("");
		// An empty text disables the share button.
		assertFalse(share.findViewById(R.id.btnShare).isEnabled());
	}

	@Test
	public void mailAndSmsCarryThePlace() {
		SharePlaceActivity share = openShare(3);
		String body = "Mercado Municipal de São Paulo - São Paulo - SP\nMercadão com vitrais e o famoso sanduíche de mortadela.";
		// Mail sends ACTION_SEND with the fixed subject and the place text. SMS views sms: with
		// the same text as sms_body.
		share.shareMail(null);
		Intent mail = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(text(R.string.str_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(body, mail.getStringExtra(Intent.EXTRA_TEXT));

		share.shareSms(null);
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:", sms.getDataString());
		assertEquals(body, sms.getStringExtra("sms_body"));

		noInternet();
		share.shareMail(null);
		// Without internet, mail starts nothing and only shows a toast.
		assertNull(shadowOf(share).getNextStartedActivity());
		assertEquals(text(R.string.err_no_internet_connection), latestToast());
	}

	private AsyncFacebookRunner.Request postFrom(SharePlaceActivity share) throws Exception {
		// The count taken before the click lets the wait spot the new request, and then the last
		// recorded request is returned.
		final int before = AsyncFacebookRunner.getPosted().size();
		click(share, R.id.btnShare);
		// Both the new request and the success toast are awaited, because the post finishes after
		// the click returns.
		waitUntil(() -> AsyncFacebookRunner.getPosted().size() > before && text(R.string.str_place_shared).equals(latestToast()));
		List<AsyncFacebookRunner.Request> posted = AsyncFacebookRunner.getPosted();
		return posted.get(posted.size() - 1);
	}

	@Test
	public void facebookPostsThePhotoWithCreditsOrTheTextAlone() throws Exception {
		SharePlaceActivity share = openShare(2);
		assertFalse(new FacebookHelper(share).isLoggedIn());
		AsyncFacebookRunner.Request photo = postFrom(share);
		// Sharing while signed out also signs in to Facebook.
		assertTrue(new FacebookHelper(share).isLoggedIn());
		assertEquals("me/photos", photo.graphPath);
		assertEquals("POST", photo.httpMethod);
		// Place 2's photo is posted to me/photos as the exact bytes of its asset, with a credit
		// line placed before the text.
		assertArrayEquals(app.getAssets().open("Fotos/2-featured.jpg").readAllBytes(), photo.parameters.getByteArray("picture"));
		assertEquals("Foto: acervo do autor\n" + text(share, R.id.edtShareText), photo.parameters.getString("message"));

		share = openShare(3);
		AsyncFacebookRunner.Request feed = postFrom(share);
		// Place 3 is posted to me/feed with the text alone and no picture parameter.
		assertEquals("me/feed", feed.graphPath);
		assertNull(feed.parameters.getByteArray("picture"));
		assertEquals(text(share, R.id.edtShareText), feed.parameters.getString("message"));
	}

	@Test
	public void twitterSignsInThenTweetsOnceAndReportsFailures() throws Exception {
		twitter();
		SharePlaceActivity share = openShare(2);
		click(share, R.id.btnTwitter);
		click(share, R.id.btnShare);
		// grantTwitter completes the sign-in that the first share press started, before any tweet
		// is sent.
		grantTwitter();
		assertTrue(TwitterHelper.getInstance().isLoggedIn(share));

		String tweet = text(share, R.id.edtShareText);
		click(share, R.id.btnShare);
		// The second press tweets, and a progress dialog shows until the success toast appears.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitUntil(() -> text(R.string.str_place_shared).equals(latestToast()));
		assertTrue(twitter().getStatuses("viajante").contains(tweet));

		click(share, R.id.btnShare);
		// Sending the same text again yields the already-set toast.
		waitUntil(() -> text(R.string.err_status_already_set).equals(latestToast()));

		// The service is stopped to make the next tweet fail. The finally block recreates it on
		// the same port, so the field holds a service again even if the wait fails.
		int port = twitter.getPort();
		twitter.stop();
		try {
			click(share, R.id.btnShare);
			waitUntil(() -> text(R.string.err_update_status_twitter).equals(latestToast()));
		} finally {
			twitter = new TwitterService(port);
		}
	}
}
