/*
 * Holds one country loaded from the database. It has only setters and getters, with no checks, so
 * null or empty values are kept as given.
 */
package com.lorlerix.myanthem.data;

public class Country {
	
	// Private variables
	private int id;
	private String countryName;
	private String continentName;
	/**
	 * CountryBank stores the flag name with its ".png" suffix removed.
	 */
	private String countryFlag;
	private boolean fileBased;
	/**
	 * CountryBank sets this to true on load, and its filter setters change it;
	 * getSelectedCountries returns only the countries still marked true.
	 */
	private boolean selected;
	
	
	public String getCountryName() {
		return this.countryName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setFileBased(boolean fileBased) {
		this.fileBased = fileBased;
	}

	public int getId() {
		return id;
	}

	public void setContinentName(String continentName) {
		this.continentName = continentName;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getContinentName() {
		return this.continentName;
	}

	public void setCountryFlag(String countryFlag) {
		this.countryFlag = countryFlag;
	}

	public String getCountryFlag() {
		return countryFlag;
	}

	
	public boolean isFileBased() {
		return this.fileBased;
	}
	
	public boolean isSelected() {
		return this.selected;
	}
}
