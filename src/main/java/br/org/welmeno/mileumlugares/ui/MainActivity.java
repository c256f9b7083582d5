/*
 * Hosts the app's four screens as tabs (home, places list, search, about) and swaps each tab's
 * icon between its normal and pressed drawable as the selection changes. onCreate adds the tabs in
 * the same order as TAB_IDS, iconNormal and iconPressed, because onTabChanged matches tabs to
 * those arrays by position. It also styles the tab indicators and shows a billing notice until the
 * user ticks its checkbox. The shared LocationHelper is started and stopped along with this
 * activity's resume and pause. The options menu either jumps to the search or about tab by index
 * or opens the configuration screen.
 */
package br.org.welmeno.mileumlugares.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.model.LocationHelper;
import br.org.welmeno.mileumlugares.util.Util;

import java.lang.reflect.Field;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	private TabHost tabHost;
	/**
	 * Tab tags. The entry at index i must match the i-th added tab and the i-th entry of both icon
	 * arrays.
	 */
	private final String[] TAB_IDS = new String[] { "tab1Home", "tab1001", "tabSearch", "tabAbout" };
	
	private int [] iconNormal = new int[] { R.drawable.ico_inicio, R.drawable.ico_1001, R.drawable.ico_procurar, R.drawable.ico_sobre};
	private int [] iconPressed = new int[] { R.drawable.ico_inicio_pressed, R.drawable.ico_1001_pressed, R.drawable.ico_procurar_pressed, R.drawable.ico_sobre_pressed};
	private AlertDialog.Builder alertDialog_billing;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_layout);	
		
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The editor is kept in a field so the dialog's OK handler can write the "checked" flag
		// later.
		editor = pref.edit();
		
		Resources res = getResources(); 

		tabHost = getTabHost();

		TabHost.TabSpec tabHome = tabHost.newTabSpec(TAB_IDS[0]);
		tabHome.setIndicator(res.getString(R.string.tab_home), res.getDrawable(R.drawable.ico_inicio));
		tabHome.setContent(new Intent(this, HomeActivity.class));

		TabHost.TabSpec tab1001Places = tabHost.newTabSpec(TAB_IDS[1]);
		tab1001Places.setIndicator(res.getString(R.string.tab_1001_places), res.getDrawable(R.drawable.ico_1001));
		tab1001Places.setContent(new Intent(this, ListPlacesActivity.class));

		TabHost.TabSpec tabSearch = tabHost.newTabSpec(TAB_IDS[2]);
		tabSearch.setIndicator(res.getString(R.string.tab_search), res.getDrawable(R.drawable.ico_procurar));
		tabSearch.setContent(new Intent(this, SearchActivity.class));

		TabHost.TabSpec tabAbout = tabHost.newTabSpec(TAB_IDS[3]);
		tabAbout.setIndicator(res.getString(R.string.tab_about), res.getDrawable(R.drawable.ico_sobre));
		tabAbout.setContent(new Intent(this, AboutActivity.class));

		tabHost.addTab(tabHome);
		tabHost.addTab(tab1001Places);
		tabHost.addTab(tabSearch);
		tabHost.addTab(tabAbout);

		TabWidget tabWidget = getTabWidget();
		
		tabHost.setOnTabChangedListener(this);
		// Called directly once because the listener is attached only after the tabs were added, so
		// it never saw the first tab being selected. Without this call the home tab would start
		// with its normal icon.
		onTabChanged(TAB_IDS[0]);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int densityDpi = metrics.densityDpi;
		
		for(int i = 0; i < tabWidget.getChildCount(); i++) {
			ViewGroup v = (ViewGroup) tabWidget.getChildAt(i);
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_tab));
			
			// Relies on the indicator view's child order: child 0 is the icon ImageView used in
			// onTabChanged, and child 1 is the label TextView.
			TextView txt = (TextView) v.getChildAt(1);

			// High-density screens get an 11dip label and every other density gets 12dip.
			if(densityDpi == DisplayMetrics.DENSITY_HIGH) {
	            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			} else {
	            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}
		}
		
		showBillingDialog();
	}
	
	// Exibe disclaimer do billing
	private void showBillingDialog() {
		// Carrego variavel billing das sharedpreferences
		boolean check = pref.getBoolean("checked", false);		
		
		// Caso variavel seja falsa, disclaimer sera exibido
		if(check == false){		
			// Inflate do Layout
			View billing_layout = LayoutInflater.from(this).inflate(R.layout.dialog_billing, null);
			alertDialog_billing = new AlertDialog.Builder(this);
			// Declared final so the OK listener below can read the checkbox state when the button
			// is pressed.
			final CheckBox checkedBilling = (CheckBox) billing_layout.findViewById(R.id.checkedBilling);
			
			// The builder is not cancelable, so Back cannot dismiss it. The user must choose OK,
			// which keeps the app open, or Cancel, which finishes this activity.
			alertDialog_billing.setView(billing_layout);		
			
			// Setando propriedades do Alert Dialog
			alertDialog_billing.setCancelable(false);
			
			// Tratando evento click no botao ok
			alertDialog_billing.setPositiveButton(R.string.str_dialog_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					//Caso a checkbox esteja marcada, cria uma variavel com valor "true" nas sharedpreferences para nao exibir mais o dialog
					if(checkedBilling.isChecked()){
						// A ticked box stores true under "checked", so the test at the top of
						// showBillingDialog skips the dialog on every later launch. Pressing OK
						// without the tick shows the dialog again next time.
						editor.putBoolean("checked", true);
						editor.commit();						
					}
					dialog.cancel();
				}
			});		
			
			// Tratando evento click no botao cancelar
			alertDialog_billing.setNegativeButton(R.string.str_dialog_cancelar, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					MainActivity.this.finish();					
				}
			});
			
			Util.showStyledDialog(alertDialog_billing, false);
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same LocationHelper instance is started and stopped by PlaceLocationActivity, so
		// each screen only runs it while that screen is in the foreground.
		LocationHelper.getInstance(this).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocationHelper.getInstance(this).stop();
	}
	
	public void adsClick(View v) {
		Intent it = new Intent(this, AdsActivity.class);
		startActivity(it);
	}

	@Override
	public void onTabChanged(String tabId) {
		TabWidget tabWidget = getTabWidget();
		
		for(int i = 0; i < tabWidget.getChildCount(); i++) {
			ViewGroup v = (ViewGroup) tabWidget.getChildAt(i);
			ImageView img = (ImageView) v.getChildAt(0);
						
			// Matching is by position: the tab at index i gets iconPressed[i] when its tag equals
			// tabId, and every other tab gets its normal icon.
			if(tabId.equals(TAB_IDS[i])) {
				img.setImageResource(iconPressed[i]);
			} else {
				img.setImageResource(iconNormal[i]);
			}			
		}
		
		// Adiciona as bordas do indicador de aba
		if (Build.VERSION.SDK_INT >= 8){
			// From API level 8 TabWidget has public setters for the bottom strip drawables.
			tabWidget.setLeftStripDrawable(R.drawable.barra_menu);
			tabWidget.setRightStripDrawable(R.drawable.barra_menu);
		}else{
			try {

				// Older platforms lack those setters, so the private strip fields are set by
				// reflection. Any failure, such as a missing field, is only printed and leaves the
				// default strips in place.
				Field stripLeft = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
				Field stripRight = tabWidget.getClass().getDeclaredField("mBottomRightStrip");
				
				if(!stripLeft.isAccessible()){
					stripLeft.setAccessible(true);
				}
				
				if(!stripRight.isAccessible()){
					stripRight.setAccessible(true);
				}
				
				stripLeft.set(tabWidget, getResources().getDrawable(R.drawable.barra_menu));
				stripRight.set(tabWidget, getResources().getDrawable(R.drawable.barra_menu));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
	}
	
	// Exibe menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.menu,menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.search:
			// Indices 2 and 3 are the search and about tabs, in the order they were added in
			// onCreate.
			tabHost.setCurrentTab(2);
			break;
		case R.id.configuration:
			Intent it = new Intent(this, ConfigurationActivity.class);
			startActivity(it);
			break;
		case R.id.about:
			tabHost.setCurrentTab(3);
			break;
		default:
			break;
		}
		// Returns true for every item, including ids not handled above, so every selection counts
		// as handled.
		return true;		
	}	
}
