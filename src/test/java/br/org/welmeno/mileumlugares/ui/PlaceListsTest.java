/*
 * Tests the place list tab and the search tab of the main screen. These cover the alphabetical
 * sections and their side indexer, the visited and not-visited filters with their empty texts, the
 * visited box on each row, and coming back from the details. They also cover the search field,
 * which ignores accents and case, and the region, city, state and around groupings. Helpers read
 * private fields by reflection, the section captions of groupAdapter and the indexer's
 * uniqueSections, so the two can be compared. visitedInDatabase queries the SQLite file directly,
 * around the Repository and its cache.
 */
package br.org.welmeno.mileumlugares.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.AppTest;
import br.org.welmeno.mileumlugares.host.LocalActivityManagerShadow;
import br.org.welmeno.mileumlugares.model.Place;
import br.org.welmeno.mileumlugares.model.Repository;
import br.org.welmeno.mileumlugares.ui.helper.IndexerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class PlaceListsTest extends AppTest {

	/**
	 * Collects the caption field of each section of the group adapter, in adapter order.
	 */
	private static List<String> sections(ListPlacesActivity list) {
		List<String> captions = new ArrayList<String>();
		for (Object section : list.groupAdapter.getSections())
			captions.add(ReflectionHelpers.<String>getField(section, "caption"));
		return captions;
	}

	/**
	 * Collects the text field of each entry in the indexer's uniqueSections, in the order the
	 * indexer holds them.
	 */
	private static List<String> indexerLetters(Activity activity) {
		List<String> letters = new ArrayList<String>();
		for (Object section : ReflectionHelpers.<List<?>>getField(activity.findViewById(R.id.lstIndexer), "uniqueSections"))
			letters.add(ReflectionHelpers.<String>getField(section, "text"));
		return letters;
	}

	/**
	 * Keeps only the Place items and skips the section header rows, so ids can be compared without
	 * counting positions.
	 */
	private static List<Long> placeIds(ListAdapter adapter) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Place)
				ids.add(((Place) adapter.getItem(i)).getId());
		return ids;
	}

	private boolean visitedInDatabase(long id) {
		// Opens the app database by file name with mode 0 and reads the visited column of one row.
		// The id must exist, because the first row is read without checking.
		SQLiteDatabase db = app.openOrCreateDatabase("LUGARES.jet", 0, null);
		Cursor c = db.rawQuery("SELECT bool_visitado FROM LUGARES WHERE id_lugar = ?", new String[] { String.valueOf(id) });
		c.moveToNext();
		// A column value of 1 means visited, and any other value counts as not visited.
		boolean visited = c.getInt(0) == 1;
		c.close();
		db.close();
		return visited;
	}

	@Test
	public void listHasALetterPerSectionAndTheIndexerScrollsToIt() {
		ListPlacesActivity list = showTab(startMain(true), 1);
		assertEquals(List.of("C", "E", "G", "J", "L", "M", "O", "P", "T"), sections(list));
		assertEquals(sections(list), indexerLetters(list));
		ListAdapter adapter = list.getListAdapter();
		// 23 rows: 14 places (3 visited plus 11 not visited, as the filter test shows) and 9
		// section headers.
		assertEquals(23, adapter.getCount());
		assertEquals(List.of(8L, 12L, 14L, 1L, 5L), placeIds(adapter).subList(0, 5));

		IndexerView indexer = (IndexerView) list.findViewById(R.id.lstIndexer);
		// The indexer is laid out 900 px tall and drawn once, so its letters have a place on
		// screen before the touch.
		indexer.layout(0, 0, 30, 900);
		indexer.draw(new Canvas(Bitmap.createBitmap(30, 900, Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		// The touch at y = 7 * 100 + 50 = 750 aims at the middle of the eighth letter, P, since
		// nine letters over 900 px take 100 px each.
		indexer.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 7 * 100 + 50, 0));
		idle();
		int pPosition = list.groupAdapter.getPositionForSection(7);
		// Counting header rows, section 7 (P) starts at adapter position 18.
		assertEquals(18, pPosition);
		// the header is not selectable, so the list may stop on the section's first place
		int first = list.getListView().getFirstVisiblePosition();
		assertTrue(first == pPosition || first == pPosition + 1);
	}

	@Test
	public void visitedFiltersShowOnlyTheirPlacesOrTheirEmptyText() {
		ListPlacesActivity list = showTab(startMain(true), 1);
		click(list, R.id.btnVisited);
		// Only places 12, 1 and 4 are visited in the seeded data, and they are listed in that
		// order.
		assertEquals(List.of(12L, 1L, 4L), placeIds(list.getListAdapter()));
		click(list, R.id.btnNonVisited);
		// 11 not-visited places remain, and place 1 is not among them.
		assertEquals(11, placeIds(list.getListAdapter()).size());
		assertFalse(placeIds(list.getListAdapter()).contains(1L));

		// Clicking the filter again shows the change made through a separate Repository.
		new Repository(app).unmarkAllPlaces();
		click(list, R.id.btnVisited);
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals(text(R.string.str_empty_list_visited), text(list, android.R.id.empty));
		assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());

		// Each place is marked visited through a new Repository, so the not-visited filter ends up
		// empty.
		for (Place p : new Repository(app).getPlaces()) {
			p.setVisited(true);
			new Repository(app).markAsVisited(p);
		}
		click(list, R.id.btnNonVisited);
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals(text(R.string.str_empty_list_non_visited), text(list, android.R.id.empty));
	}

	@Test
	public void rowBoxStoresTheVisitedMark() throws Exception {
		ListPlacesActivity list = showTab(startMain(true), 1);
		// Row 1 is the first place under the first header, place 8, which starts out not visited.
		CheckBox box = (CheckBox) list.getListAdapter().getView(1, null, list.getListView()).findViewById(R.id.placeVisited);
		assertFalse(box.isChecked());
		box.performClick();
		// The test polls the database instead of asserting at once, because the write may land
		// after the click returns. The second click must undo the first.
		waitUntil(() -> visitedInDatabase(8));
		box.performClick();
		waitUntil(() -> !visitedInDatabase(8));
	}

	@Test
	public void rowOpensDetailsAndComesBackWithTheMark() {
		ListPlacesActivity list = showTab(startMain(true), 1);
		ListView listView = list.getListView();
		// Position 1 with id 8 is place 8's row, and the details screen is started for a result.
		listView.performItemClick(null, 1, 8);
		Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(8, ((Place) opened.getSerializableExtra("place")).getId());

		PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class, opened).setup().get();
		click(details, R.id.btn_visited);
		// The details result is handed back to the list by hand, since the two activities were
		// built separately.
		shadowOf(list).receiveResult(opened, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		LocalActivityManagerShadow tabs = Shadow.extract(mainController().get().getLocalActivityManager());
		// The list tab is paused and resumed through the tab host's controller before the row is
		// rebuilt and its box is read.
		tabs.getCurrentController().pause().resume();
		idle();
		assertTrue(((CheckBox) list.getListAdapter().getView(1, null, listView).findViewById(R.id.placeVisited)).isChecked());
	}

	@Test
	public void searchOffersMatchesWithoutAccentOrCaseAndOpensThePicked() throws Exception {
		SearchActivity search = showTab(startMain(true), 2);
		final AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.edtSearch);
		// An unaccented lowercase query and an accented uppercase query must both find the same
		// single place, id 3.
		for (String typed : new String[] { "sao", "SÃO" }) {
			field.setText(typed);
			waitUntil(() -> field.getAdapter().getCount() == 1);
			assertEquals(3, ((Place) field.getAdapter().getItem(0)).getId());
		}
		field.setText("curitiba");
		waitUntil(() -> field.getAdapter().getCount() == 2);

		// A ListView built over the field's adapter gives onItemClick a parent from which position
		// 1 is read.
		ListView dropDown = new ListView(search);
		dropDown.setAdapter(field.getAdapter());
		long picked = field.getAdapter().getItemId(1);
		search.onItemClick(dropDown, null, 1, 0);
		// Picking an entry clears the field and opens the details of the picked place for a
		// result.
		assertEquals("", field.getText().toString());
		Intent opened = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(picked, ((Place) opened.getSerializableExtra("place")).getId());
	}

	@Test
	public void searchTabGroupsByRegionCityStateAndAround() {
		// A position close to place 1 is set before the tab opens, for the around grouping.
		knownPosition(-22.95, -43.20);
		SearchActivity search = showTab(startMain(true), 2);
		assertEquals(List.of("Centro-Oeste", "Nordeste", "Norte", "Sudeste", "Sul"), sections(search));
		// The region indexer uses one abbreviation per region section, in the same order as the
		// sections.
		assertEquals(List.of("CO", "NE", "N", "SE", "S"), indexerLetters(search));
		click(search, R.id.btnCity);
		assertEquals(11, sections(search).size());
		assertEquals("Alto Paraíso de Goiás", sections(search).get(0));
		click(search, R.id.btnState);
		assertEquals(List.of("AM", "BA", "DF", "GO", "MS", "PA", "PR", "RJ", "RS", "SP"), sections(search));

		click(search, R.id.btnAround);
		assertEquals(List.of(text(R.string.btn_around)), sections(search));
		// Around puts all 14 places in one section named after the button, starting with places 1,
		// 2 and 3, and hides the indexer.
		assertEquals(List.of(1L, 2L, 3L), placeIds(search.getListAdapter()).subList(0, 3));
		assertEquals(14, placeIds(search.getListAdapter()).size());
		assertEquals(View.GONE, search.findViewById(R.id.lstIndexer).getVisibility());
	}

	@Test
	public void aroundWarnsWithoutLocation() {
		SearchActivity search = showTab(startMain(true), 2);
		click(search, R.id.btnAround);
		// With no known position, around shows the location failure toast.
		assertEquals(text(R.string.err_get_location_fail), latestToast());

		locationOff();
		click(search, R.id.btnRegion);
		click(search, R.id.btnAround);
		assertEquals(text(R.string.err_no_location_enable), latestToast());
		// With location off, the list is emptied and shows the empty text for neighbours.
		assertEquals(0, search.getListAdapter().getCount());
		assertEquals(text(R.string.str_empty_list_neighbors), text(search, android.R.id.empty));
	}
}
