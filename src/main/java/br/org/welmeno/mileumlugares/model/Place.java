/*
 * One place of the guide. The listing columns come from the constructor, and the detail columns
 * are filled later by Repository.fillPlaceDetails. Places travel between screens as the "place"
 * extra and are sorted by name inside each group of a FilterStrategy.
 */
package br.org.welmeno.mileumlugares.model;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

/**
 * Serializable so that a whole Place, detail fields included, can be stored in a Bundle. compareTo
 * makes the natural order of places the Portuguese (Brazil) order of their names.
 */
public class Place implements Serializable, Comparable<Place> {

	/**
	 * Fixed at 1, so a Place serialized before a field is added still reads back. Change it only
	 * when an older serialized form must be refused.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A single collator is shared by every comparison. At its default tertiary strength, accents
	 * and case only break ties between otherwise equal letters. So "oca", "Olinda" and "Ópera"
	 * sort in that order, as RulesTest expects, and are not split by the plain char values of
	 * their letters.
	 */
	private static final Collator NAME_ORDER = Collator.getInstance(new Locale("pt", "BR"));

	private long id;
	private String name;
	private String city;
	private String state;
	private String region;
	private boolean visited;
	private double latitude;
	private double longitude;
	private boolean hasBigPhoto;

	/**
	 * The detail fields stay null, and rating stays 0, until their setters run; the constructor
	 * never touches them.
	 */
	private String description;
	private String ddd;
	private String phone;
	private String address;
	private String service;
	private String credits;
	private String facebookText;
	private int rating;
	private String subcategory;

	/**
	 * Takes only the listing columns. Of those, only visited can change after construction,
	 * through setVisited.
	 */
	public Place(long id, String name, String city, String state, String region, boolean visited, double latitude, double longitude, boolean hasBigPhoto) {
		this.id = id;
		this.name = name;
		this.city = city;
		this.state = state;
		this.region = region;
		this.visited = visited;
		this.latitude = latitude;
		this.longitude = longitude;
		this.hasBigPhoto = hasBigPhoto;
	}

	@Override
	public int compareTo(Place another) {
		// Two different places whose names the collator treats as equal compare as 0. Their
		// relative order then comes from the sort that uses this method, not from the places
		// themselves.
		return NAME_ORDER.compare(name, another.name);
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getRegion() {
		return region;
	}

	public boolean isVisited() {
		return visited;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean hasBigPhoto() {
		return hasBigPhoto;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDdd() {
		return ddd;
	}

	public void setDdd(String ddd) {
		this.ddd = ddd;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getFacebookText() {
		return facebookText;
	}

	public void setFacebookText(String facebookText) {
		this.facebookText = facebookText;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}
}
