/*
 * Holds one prescribed-medication id as text rather than a number, set by the constructor and
 * replaceable through the setter.
 */
package com.dravitor.android.network.models;

public class MedicationIdHolder {

	private String prescribedMedicationId;

	public MedicationIdHolder(String id) {
		prescribedMedicationId = id;
	}

	public String getPrescribedMedicationId() {
		return prescribedMedicationId;
	}

	public void setPrescribedMedicationId(String prescribedMedicationId) {
		this.prescribedMedicationId = prescribedMedicationId;
	}
}
