/*
 * Holds a list of Drug objects, null until setFavoriteMedications runs; the getter returns that
 * same list reference.
 */
package com.dravitor.android.network.models;

import java.util.List;

public class FavoriteMedicationsResponse {
	private List<Drug> favoriteMedications;

	public List<Drug> getFavoriteMedications() {
		return favoriteMedications;
	}

	public void setFavoriteMedications(List<Drug> favoriteMedications) {
		this.favoriteMedications = favoriteMedications;
	}
}
