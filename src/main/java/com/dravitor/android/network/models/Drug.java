/*
 * Holds one medication's data in plain fields: ids, several name fields, dosage, instructions,
 * dispensing flags, counts kept as text, a prescriber, and patient, prescription and pharmacy
 * details carried along with it. Five constructors fill different subsets and leave the rest null,
 * and setters fill the remaining fields afterwards, so callers must allow for null on anything
 * their construction path did not set. Equality and hashing look only at id, so two instances with
 * the same id match in sets, maps and list lookups even when every other field differs.
 */
package com.dravitor.android.network.models;

import java.util.Date;

public class Drug {

	private String genericName;

	private String proprietaryName;
	private String dosage;
	private String dosageUnits;

	private String instructions;
	/**
	 * substitutionAllowed and dispenseAsWritten are boxed and have no default, so they may be
	 * null, and unboxing them to a primitive boolean would then throw.
	 */
	private Boolean substitutionAllowed;
	private Boolean dispenseAsWritten;
	/**
	 * medicationId and id are independent; setMedicationIdFromId is the only method that links
	 * them, by copying id across.
	 */
	private Integer medicationId;
	private Integer id;

	private Prescriber prescriber;

	/**
	 * medicationName is set by no constructor and is kept apart from name, genericName and
	 * proprietaryName; nothing keeps the four in step.
	 */
	private String medicationName;

	/**
	 * Counts are stored as the text given, with no parsing or range check, so any text, numeric or
	 * not, passes through unchanged.
	 */
	private String numberOfPills;
	private String numberOfRefills;

	private String route;
	private String frequency;
	private String name;
	private String notes;

	/**
	 * These patient fields, like route, frequency, notes and the ids below, are set by no
	 * constructor; only their setters fill them.
	 */
	private String mPatientAddress;
	private Date mPatientDOB;
	private String mPatientName;

	private Integer prescriptionId;
	private String prescriptionState;

	private String numberTaken;
	/**
	 * Starts as false rather than null, so the getter returns false until the setter runs; the
	 * setter can still store null.
	 */
	private Boolean waitForPatientToChoosePharmacy = false;
	private Date createdAt;
	private Integer pharmacyId;
	private Integer patientId;


	/**
	 * Only medicationId is set; id stays null, and equals needs a non-null id on the instance it
	 * is called on.
	 */
	public Drug(Integer medId) {
		medicationId = medId;
	}

	public Drug(String aProprietaryName, Integer anId) {
		proprietaryName = aProprietaryName;
		id = anId;
	}

	/**
	 * Copies aGenericName into both name and genericName; the two longer constructors set only
	 * genericName, leaving name null.
	 */
	public Drug(String aGenericName, String aProprietaryName, String aDosage, String someDosageUnits,
	            String someInstructions, Boolean isSubstitutionAllowed, Boolean isDispenseAsWritten, Integer med_id, Integer anId
	) {
		name = aGenericName;
		genericName = aGenericName;
		proprietaryName = aProprietaryName;
		dosage = aDosage;
		dosageUnits = someDosageUnits;
		instructions = someInstructions;
		substitutionAllowed = isSubstitutionAllowed;
		dispenseAsWritten = isDispenseAsWritten;
		medicationId = med_id;
		id = anId;
	}

	/**
	 * Same assignments as the nine-argument form plus prescriber, except that name is not filled.
	 */
	public Drug(String aGenericName, String aProprietaryName, String aDosage, String someDosageUnits,
	            String someInstructions, Boolean isSubstitutionAllowed, Boolean isDispenseAsWritten, Integer med_id, Integer anId,
	            Prescriber aPrescriber
	) {
		genericName = aGenericName;
		proprietaryName = aProprietaryName;
		dosage = aDosage;
		dosageUnits = someDosageUnits;
		instructions = someInstructions;
		substitutionAllowed = isSubstitutionAllowed;
		dispenseAsWritten = isDispenseAsWritten;
		medicationId = med_id;
		id = anId;
		prescriber = aPrescriber;
	}

	/**
	 * Extends the ten-argument form with numberOfPills; name again stays null.
	 */
	public Drug(String aGenericName, String aProprietaryName, String aDosage, String someDosageUnits,
	            String someInstructions, Boolean isSubstitutionAllowed, Boolean isDispenseAsWritten, Integer med_id, Integer anId, Prescriber aPrescriber,
	            String someNumberOfPills
	) {
		genericName = aGenericName;
		proprietaryName = aProprietaryName;
		dosage = aDosage;
		dosageUnits = someDosageUnits;
		instructions = someInstructions;
		substitutionAllowed = isSubstitutionAllowed;
		dispenseAsWritten = isDispenseAsWritten;
		medicationId = med_id;
		id = anId;
		prescriber = aPrescriber;
		numberOfPills = someNumberOfPills;

	}

	public String getDosage() {
		return dosage;
	}

	public String getGenericName() {
		return genericName;
	}

	public void setGenericName(String mGenericName) {
		this.genericName = mGenericName;
	}

	public String getProprietaryName() {
		return proprietaryName;
	}

	public void setProprietaryName(String mName) {
		this.proprietaryName = mName;
	}

	public String getMedicationName() {
		return medicationName;
	}

	public void setMedicationName(String medicationName) {
		this.medicationName = medicationName;
	}

	public void setDosage(String mDosage) {
		this.dosage = mDosage;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String mInstructions) {
		this.instructions = mInstructions;
	}

	public Boolean getSubstitutionAllowed() {
		return substitutionAllowed;
	}

	public void setNumberOfPills(String numberOfPills) {
		this.numberOfPills = numberOfPills;
	}

	public String getNumberOfPills() {
		return numberOfPills;
	}

	public void setSubstitutionAllowed(Boolean isSubstitutionAllowed) {
		this.substitutionAllowed = isSubstitutionAllowed;
	}

	public Boolean getDispenseAsWritten() {
		return dispenseAsWritten;
	}

	public void setDispenseAsWritten(Boolean isDispenseWrittenOrdered) {
		this.dispenseAsWritten = isDispenseWrittenOrdered;
	}

	public Integer getMedicationId() {
		return medicationId;
	}

	public void setMedicationId(Integer medicationId) {
		this.medicationId = medicationId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer anId) {
		this.id = anId;
	}

	public String getDosageUnits() {
		return dosageUnits;
	}

	public void setDosageUnits(String dosageUnits) {
		this.dosageUnits = dosageUnits;
	}

	/**
	 * Overwrites medicationId with the current id, so call it after id is set; with a null id the
	 * result is a null medicationId.
	 */
	public void setMedicationIdFromId() {
		this.medicationId = this.id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumberOfRefills() {
		return numberOfRefills;
	}

	public void setNumberOfRefills(String numberOfRefills) {
		this.numberOfRefills = numberOfRefills;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getNumberTaken() {
		return numberTaken;
	}

	public void setNumberTaken(String numberTaken) {
		this.numberTaken = numberTaken;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getPatientAddress() {
		return mPatientAddress;
	}

	public void setPatientAddress(String patientAddress) {
		this.mPatientAddress = patientAddress;
	}

	public Date getPatientDOB() {
		return mPatientDOB;
	}

	public Prescriber getPrescriber() {
		return prescriber;
	}

	public void setPrescriber(Prescriber prescriber) {
		this.prescriber = prescriber;
	}

	public void setPatientDOB(Date patientDOB) {
		this.mPatientDOB = patientDOB;
	}

	public String getPatientName() {
		return mPatientName;
	}

	public void setPatientName(String patientName) {
		this.mPatientName = patientName;
	}

	public Integer getPrescriptionId() {
		return prescriptionId;
	}

	public void setPrescriptionId(Integer prescriptionId) {
		this.prescriptionId = prescriptionId;
	}

	public String getPrescriptionState() {
		return prescriptionState;
	}

	public void setPrescriptionState(String requestState) {
		this.prescriptionState = requestState;
	}

	public Boolean getWaitForPatientToChoosePharmacy() {
		return waitForPatientToChoosePharmacy;
	}

	public void setWaitForPatientToChoosePharmacy(Boolean waitForPatientToChoosePharmacy) {
		this.waitForPatientToChoosePharmacy = waitForPatientToChoosePharmacy;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Integer getPharmacyId() {
		return pharmacyId;
	}

	public void setPharmacyId(Integer pharmacyId) {
		this.pharmacyId = pharmacyId;
	}

	public Integer getPatientId() {
		return patientId;
	}

	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}

	@Override
	public boolean equals(Object other) {
		// Anything that is not a Drug, null included, is unequal; for a Drug only ids are compared
		// via Integer.equals, so a Drug with id 7 equals another with id 7 whatever their names,
		// while a receiver with a null id throws NullPointerException.
		if (other instanceof Drug) {
			Drug otherDrug = (Drug) other;
			return id.equals(otherDrug.getId());
		}
		return false;
	}

	/**
	 * Matches equals: drugs with the same id hash alike.
	 */
	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
