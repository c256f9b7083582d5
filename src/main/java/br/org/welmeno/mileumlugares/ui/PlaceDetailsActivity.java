/*
 * Shows one place's details, photo, phone button and visited state, and lets the user dial the
 * place, open its map, share it or toggle whether it was visited. The Place arrives as a
 * serialized extra and is completed from the repository before any view is filled. Dialing builds
 * the number from a carrier code kept in the default shared preferences and asks for that code in
 * a dialog the first time it is needed. Numbers starting with 800 skip the carrier code. Toggling
 * visited saves to the repository and sets an OK result holding the id and the new flag, which the
 * opening list reads to update its own data.
 */
package br.org.welmeno.mileumlugares.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.model.Place;
import br.org.welmeno.mileumlugares.model.Repository;
import br.org.welmeno.mileumlugares.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class PlaceDetailsActivity extends Activity {
	private Place place;
	private Repository repo;
	private Button btnVisited;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String code_carrier;
	private AlertDialog.Builder alertDialog_carrier;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.place_details);

		ImageView img = (ImageView) findViewById(R.id.imgPhoto);
		TextView txtCityState = (TextView) findViewById(R.id.txtCityState);
		TextView txtName = (TextView) findViewById(R.id.txtName);
		TextView txtDescription = (TextView) findViewById(R.id.txtDescription);
		TextView txtService = (TextView) findViewById(R.id.txtService);
		TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
		Button btnDial = (Button) findViewById(R.id.btn_phone);
		RatingBar rating = (RatingBar) findViewById(R.id.ratingBar1);
		btnVisited = (Button) findViewById(R.id.btn_visited);
		
		place = (Place) getIntent().getSerializableExtra("place");
		repo = new Repository(this);
		// fillPlaceDetails runs before any getter below is read, so the texts, rating and phone
		// come from the completed object.
		repo.fillPlaceDetails(place);

		txtCityState.setText(place.getCity() + ", " + place.getState());
		txtName.setText(place.getName());
		txtDescription.setText(place.getDescription());
		txtService.setText(place.getService());
		txtAddress.setText(place.getAddress());
		
		rating.setRating(place.getRating());
		
		//getting sharedpreferences
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);		
		editor = preferences.edit();
		
		// With no area code the number gets a leading 0, so phone 8001234567 shows as 08001234567.
		// With ddd 11 it shows as (11) 8001234567. A place with no phone hides the dial button
		// entirely.
		if(place.getPhone() != null) {
			if(place.getDdd() == null) {
				btnDial.setText("0" + place.getPhone());
			}else{
				btnDial.setText("(" + place.getDdd() + ") " + place.getPhone());
			}
		} else {
			btnDial.setVisibility(View.GONE);
		}

		updateVisitedButton();

		try {
			// The photo is looked up in the assets as Fotos/<id>.jpg. A missing file only prints
			// the stack trace and leaves the image view without a photo.
			InputStream inputStream = getAssets().open("Fotos/" + place.getId() + ".jpg");
			Bitmap bmp = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			img.setImageBitmap(bmp);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void dialClick(View v) {
		
		if(place.getPhone() != null) {			
			intentCall(code_carrier);
		}
	}
	
	// Realiza as edicoes na tela em relacao ao dialog dos digitos
	public void intentCall(String code_carrier){
		
		// The first three digits choose the route: a number starting with 800 is dialled as 0 plus
		// the number, with no carrier or area code.
		String phonePrefix = place.getPhone().substring(0, 3);
		// The carrier code is stored under "operadora" by the dialog below and stays null until
		// the user has entered one.
		String carrier = preferences.getString("operadora", null);
		
		// Caso numero inicie com "800"
		if(phonePrefix.equals("800")) {	
				Intent itCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0"+ place.getPhone()));
				
			startActivity(itCall);					
		// Caso exista os numero da operadora dentro das sharedpreferences
		}else if(carrier != null){
			String ddd = place.getDdd() != null ? place.getDdd() : "";
			// The dial string is 0, then the carrier, then the area code (empty when absent), then
			// the number. For example, carrier 21, ddd 81 and phone 33334444 give
			// tel:0218133334444.
			Intent itCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0" + carrier + ddd + place.getPhone()));
			
			startActivity(itCall);
			
		// Caso nao exista os dados necessarios, chama dialog, pois nao ha informacoes nas sharedpreferences
		}else {
			// After a valid entry, the dialog's OK handler calls intentCall again, and that call
			// then takes the carrier branch.
			showCarrierCode();
		}
	}

	// Exibe o dialog de digitacao dos digitos
	private void showCarrierCode(){
		// Inflate do layout
	    View layout = LayoutInflater.from(this).inflate(R.layout.dialog_codecarrier, null);
		// A new builder and layout are created on every call, so each prompt starts with an empty
		// field.
		alertDialog_carrier = new AlertDialog.Builder(this);
		final EditText edtCodeCarrier = (EditText) layout.findViewById(R.id.edtCodeCarrier);
		
		alertDialog_carrier.setView(layout);

		// Setando evento click no botao ok
		alertDialog_carrier.setPositiveButton(R.string.str_dialog_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// An empty field stores nothing and only shows a toast. A non-empty value is
				// committed before intentCall is retried, so the saved code is already readable
				// there.
				if (edtCodeCarrier.length() != 0) {
					editor.putString("operadora", edtCodeCarrier.getText().toString());
					editor.commit();

					intentCall(code_carrier);
				}else{					
					Util.showToast(PlaceDetailsActivity.this, R.string.str_dialog_code_carrier);
				}
			}
		});
		
		// Setando evento click no botao cancelar
		alertDialog_carrier.setNegativeButton(R.string.str_dialog_cancelar, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		Util.showStyledDialog(alertDialog_carrier, false);
	}
		
	public void visitedClick(View v) {
		// The flag is flipped in memory first so that markAsVisited stores the new value and the
		// button shows it.
		place.setVisited(!place.isVisited());
		repo.markAsVisited(place);
		updateVisitedButton();

		Intent it = new Intent();
		it.putExtra("id", place.getId());
		it.putExtra("visited", place.isVisited());
		// The result is replaced on every tap. After two taps the caller still gets RESULT_OK,
		// with the original visited flag.
		setResult(RESULT_OK, it);
	}

	private void updateVisitedButton() {
		// Visited places offer the red "mark as not visited" action, and the rest offer the green
		// "mark as visited" one.
		if(place.isVisited()) {
			btnVisited.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_bt_naofui), null, null, null);
			btnVisited.setText(R.string.btn_mark_non_visited);
			btnVisited.setBackgroundResource(R.drawable.selector_button_red);
		} else {
			btnVisited.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_bt_fui), null, null, null);
			btnVisited.setText(R.string.btn_mark_visited);
			btnVisited.setBackgroundResource(R.drawable.selector_button_green);
		}
	}
	
	public void locationClick(View v){
		Intent it = new Intent(this, PlaceLocationActivity.class);
		it.putExtra("place", place);
		startActivity(it);
	}
	
	public void shareClick(View v) {
		Intent it = new Intent(this, SharePlaceActivity.class);
		it.putExtra("place", place);
		startActivity(it);
	}
}
