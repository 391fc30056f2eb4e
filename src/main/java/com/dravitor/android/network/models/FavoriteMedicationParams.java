/*
 * Wraps a single Drug in the favoriteMedication field, the only value this object carries; the
 * constructor sets it and the setter replaces it.
 */
package com.dravitor.android.network.models;

public class FavoriteMedicationParams {
	private Drug favoriteMedication;

	public FavoriteMedicationParams(Drug aDrug) {
		favoriteMedication = aDrug;
	}

	public Drug getFavoriteMedication() {
		return favoriteMedication;
	}

	public void setFavoriteMedication(Drug favoriteMedication) {
		this.favoriteMedication = favoriteMedication;
	}
}
