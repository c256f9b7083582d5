/*
 * Tests the place details screen opened with placeIntent: the fields shown for seeded places,
 * dialling with a carrier code kept in preferences under operadora, and the visited button. That
 * button stores the mark and returns it as the activity result. open builds a fresh, fully set-up
 * activity for each id, so several details screens can exist side by side in one test.
 */
package br.org.welmeno.mileumlugares.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.AppTest;
import br.org.welmeno.mileumlugares.model.Repository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class PlaceDetailsTest extends AppTest {

	private PlaceDetailsActivity open(long id) {
		return Robolectric.buildActivity(PlaceDetailsActivity.class, placeIntent(id)).setup().get();
	}

	/**
	 * Checks that the last started activity is a dial intent, not a direct call, and returns its
	 * data URI.
	 */
	private static String dialled(Activity activity) {
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, it.getAction());
		return it.getData().toString();
	}

	@Test
	public void showsThePlaceAndItsPhone() {
		PlaceDetailsActivity details = open(1);
		assertEquals("Cristo Redentor", text(details, R.id.txtName));
		assertEquals("Rio de Janeiro, RJ", text(details, R.id.txtCityState));
		assertTrue(text(details, R.id.txtDescription).startsWith("Estátua no alto do Corcovado"));
		assertEquals("Trem do Corcovado e vans oficiais até o topo.", text(details, R.id.txtService));
		assertEquals("Estrada do Corcovado, s/n - Alto da Boa Vista", text(details, R.id.txtAddress));
		assertEquals(5f, ((RatingBar) details.findViewById(R.id.ratingBar1)).getRating(), 0);
		assertNotNull(((BitmapDrawable) ((ImageView) details.findViewById(R.id.imgPhoto)).getDrawable()).getBitmap());
		// The phone button shows the number formatted for display. Place 14 shows a plain digit
		// string, and for place 4 the button is GONE.
		assertEquals("(21) 25581329", text(details, R.id.btn_phone));

		assertEquals("034464000", text(open(14), R.id.btn_phone));
		assertEquals(View.GONE, open(4).findViewById(R.id.btn_phone).getVisibility());
	}

	@Test
	public void dialsWithTheCarrierCodeAskedOnce() {
		// Place 8 dials at once, with no carrier question, and its digits are unchanged.
		PlaceDetailsActivity tollFree = open(8);
		click(tollFree, R.id.btn_phone);
		assertEquals("tel:08006440020", dialled(tollFree));

		PlaceDetailsActivity details = open(1);
		click(details, R.id.btn_phone);
		// Pressing OK with an empty code field shows the carrier hint as a toast and stores
		// nothing.
		press(OK);
		assertEquals(text(R.string.str_dialog_code_carrier), latestToast());
		assertNull(prefs().getString("operadora", null));

		click(details, R.id.btn_phone);
		((EditText) openDialog().findViewById(R.id.edtCodeCarrier)).setText("21");
		press(OK);
		assertEquals("21", prefs().getString("operadora", null));
		// Worked example: stored code 21 and the displayed number (21) 25581329 dial as 0 + 21 +
		// 21 + 25581329, giving tel:0212125581329.
		assertEquals("tel:0212125581329", dialled(details));

		click(details, R.id.btn_phone);
		// Once the code is stored, it is reused without asking again.
		assertNull(openDialog());
		assertEquals("tel:0212125581329", dialled(details));
	}

	@Test
	public void visitedButtonSwapsAndStoresTheMark() {
		PlaceDetailsActivity details = open(2);
		Button button = (Button) details.findViewById(R.id.btn_visited);
		assertEquals(text(R.string.btn_mark_visited), button.getText().toString());
		click(details, R.id.btn_visited);
		assertEquals(text(R.string.btn_mark_non_visited), button.getText().toString());
		// Marking the place swaps the label, the first compound drawable and the background to the
		// red not-visited style.
		assertEquals(R.drawable.ic_bt_naofui, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(R.drawable.selector_button_red, shadowOf(button.getBackground()).getCreatedFromResId());

		// Dropping the static cache makes place(2) read without the cached list, which shows that
		// the mark was saved.
		ReflectionHelpers.setStaticField(Repository.class, "places", null);
		assertTrue(place(2).isVisited());
		// The result intent carries the place id and the new visited flag back to the screen that
		// opened the details.
		Intent result = shadowOf(details).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		assertEquals(2, result.getLongExtra("id", -1));
		assertTrue(result.getBooleanExtra("visited", false));

		click(details, R.id.btn_visited);
		assertEquals(text(R.string.btn_mark_visited), button.getText().toString());
		assertEquals(R.drawable.selector_button_green, shadowOf(button.getBackground()).getCreatedFromResId());
	}
}
