/*
 * Reads and updates the places stored in a bundled SQLite database, copying it from the app assets
 * when its places table is missing. getPlaces loads a summary of every place once into a list
 * shared by all instances, and fillPlaceDetails fetches the remaining columns for one place on
 * demand. Visited flags are written to the database and mirrored into that shared list.
 */
package br.org.welmeno.mileumlugares.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Repository {

	private static final String DATABASE_NAME = "LUGARES.jet";
	public static final String TABLE_PLACES = "LUGARES";
	public static final String COLUMN_ID = "id_lugar";
	public static final String COLUMN_CITY = "txt_cidade";
	public static final String COLUMN_STATE = "txt_estado";
	public static final String COLUMN_REGION = "txt_regiao";
	public static final String COLUMN_NAME = "txt_nome";
	public static final String COLUMN_VISITED = "bool_visitado";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_DESCRIPTION = "txt_descricao";
	public static final String COLUMN_DDD = "txt_ddd";
	public static final String COLUMN_PHONE = "txt_telefone";
	public static final String COLUMN_ADDRESS = "txt_endereco";
	public static final String COLUMN_SERVICE = "txt_servico";
	public static final String COLUMN_CREDITS = "txt_credito";
	public static final String COLUMN_FACEBOOK_TEXT = "facebook";
	public static final String COLUMN_RATING = "num_rating";
	public static final String COLUMN_SUBCATEGORY = "txt_subcategoria";
	public static final String COLUMN_HAS_BIG_PHOTO = "foto_inicial";

	/**
	 * Static cache shared by all Repository instances. It is filled on the first getPlaces call
	 * and never reloaded, so markAsVisited and unmarkAllPlaces keep it in step with the database.
	 */
	private static List<Place> places;
	private Context ctx;

	public Repository(Context ctx) {
		this.ctx = ctx;
		// The copy is decided by the presence of the table rather than the file, because getDB
		// creates an empty database file when none exists.
		if (!databaseExists())
			copyDefaultDatabase();
	}

	public List<Place> getPlaces() {
		if (places == null) {
			SQLiteDatabase db = getDB();
			places = getAllPlaces(db);
			db.close();
		}
		return places;
	}

	public void fillPlaceDetails(Place place) {
		SQLiteDatabase db = getDB();
		fillOnePlaceDetails(place, db);
		db.close();
	}

	private void fillOnePlaceDetails(Place place, SQLiteDatabase db) {
		// Fills only the detail columns that getAllPlaces leaves out. An id with no matching row
		// raises a RuntimeException.
		Cursor c = db.query(TABLE_PLACES, null, COLUMN_ID + "=" + place.getId(), null, null, null, null);
		if (c.moveToNext()) {
			place.setDescription(c.getString(c.getColumnIndex(COLUMN_DESCRIPTION)));
			place.setDdd(c.getString(c.getColumnIndex(COLUMN_DDD)));
			place.setPhone(c.getString(c.getColumnIndex(COLUMN_PHONE)));
			place.setAddress(c.getString(c.getColumnIndex(COLUMN_ADDRESS)));
			place.setService(c.getString(c.getColumnIndex(COLUMN_SERVICE)));
			place.setCredits(c.getString(c.getColumnIndex(COLUMN_CREDITS)));
			place.setFacebookText(c.getString(c.getColumnIndex(COLUMN_FACEBOOK_TEXT)));
			place.setRating(c.getInt(c.getColumnIndex(COLUMN_RATING)));
			place.setSubcategory(c.getString(c.getColumnIndex(COLUMN_SUBCATEGORY)));
		} else {
			throw new RuntimeException("N\u00e3o foi encontrado o local com o ID informado.");
		}
		c.close();
	}

	private List<Place> getAllPlaces(SQLiteDatabase db) {
		// Reads only the columns needed for listing, with rows sorted by name; detail columns come
		// later from fillPlaceDetails.
		String[] columns = { COLUMN_ID, COLUMN_CITY, COLUMN_STATE, COLUMN_REGION, COLUMN_NAME, COLUMN_VISITED, COLUMN_LATITUDE, COLUMN_LONGITUDE, COLUMN_HAS_BIG_PHOTO };
		Cursor c = db.query(TABLE_PLACES, columns, null, null, null, null, COLUMN_NAME);
		List<Place> places = new ArrayList<Place>();

		long id;
		String city;
		String state;
		String area;
		String name;
		boolean visited;
		double latitude;
		double longitude;
		boolean hasBigPhoto;
		
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				id = c.getLong(c.getColumnIndex(COLUMN_ID));
				city = c.getString(c.getColumnIndex(COLUMN_CITY));				
				state = c.getString(c.getColumnIndex(COLUMN_STATE));
				name = c.getString(c.getColumnIndex(COLUMN_NAME));
				area = c.getString(c.getColumnIndex(COLUMN_REGION));								
				// An integer flag counts as true only when it is exactly 1; 0, 2 or any other
				// value reads as false.
				visited = (c.getInt(c.getColumnIndex(COLUMN_VISITED)) == 1);
				latitude = c.getDouble(c.getColumnIndex(COLUMN_LATITUDE)); 
				longitude = c.getDouble(c.getColumnIndex(COLUMN_LONGITUDE));
				hasBigPhoto = (c.getInt(c.getColumnIndex(COLUMN_HAS_BIG_PHOTO)) == 1);
				places.add(new Place(id, name, city, state, area, visited, latitude, longitude, hasBigPhoto));
			}
		}
		
		c.close();
		return places;
	}

	public void markAsVisited(Place p) {
		SQLiteDatabase db = getDB();
		ContentValues cv = new ContentValues();
		// The place passed in must already carry the new visited value, which is written to the
		// row with the same id.
		cv.put(COLUMN_VISITED, p.isVisited());
		db.update(TABLE_PLACES, cv, COLUMN_ID + "=" + p.getId(), null);
		db.close();
		// Copies the flag into the cached object with the same id, which may be a different
		// instance than p. Because this loop reads the static list, getPlaces must have filled it
		// first.
		for (Place place : places) {
			if (place.getId() == p.getId()) {
				place.setVisited(p.isVisited());
				break;
			}
		}
	}

	public void unmarkAllPlaces() {
		SQLiteDatabase db = getDB();
		ContentValues cv = new ContentValues();
		// Clears the flag on every row and then on every cached place; like markAsVisited, it
		// needs getPlaces to have run first.
		cv.put(COLUMN_VISITED, false);
		db.update(TABLE_PLACES, cv, null, null);
		db.close();
		for (Place place : places) {
			place.setVisited(false);
		}
	}

	/**
	 * Opens a new connection on each call, and every caller closes it when done.
	 */
	private SQLiteDatabase getDB() {
		return ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	}

	private boolean databaseExists() {
		boolean exists = false;
		try {
			SQLiteDatabase db = getDB();
			// Looks up the places table by name in the SQLite schema table. Any exception is
			// swallowed and counted as missing, which triggers a copy.
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_PLACES + "'", null);
			int result = c.getCount();
			c.close();
			db.close();
			if (result > 0)
				exists = true;
		} catch (Exception e) {
		}
		return exists;
	}

	private void copyDefaultDatabase() {
		// Opening and closing first makes the database file and its directory exist before the
		// stream below overwrites the file.
		SQLiteDatabase db = getDB();
		db.close();
		InputStream input = null;
		FileOutputStream output = null;
		try {
			// Copies the asset byte for byte in 1 KB chunks over the database file. An IOException
			// is only printed, which leaves whatever was already written.
			input = ctx.getAssets().open(DATABASE_NAME);
			output = new FileOutputStream(ctx.getDatabasePath(DATABASE_NAME));
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
