/*
 * Carries one prescriptionId, null until the setter runs, and no other state.
 */
package com.dravitor.android.network.models;

public class MarkReadParam {
	private Integer prescriptionId;

	public Integer getPrescriptionId() {
		return prescriptionId;
	}

	public void setPrescriptionId(Integer prescriptionId) {
		this.prescriptionId = prescriptionId;
	}
}
