/*
 * Holds one prescription's data: ids, patient and doctor details, pharmacy, a state string,
 * several timestamps and two separate lists of Drug objects. Six constructors fill different
 * subsets of fields and leave the rest null, and setters fill whatever a constructor skipped. The
 * four STATE_ constants name state values, but setState and the constructors accept any string. No
 * method keeps the two Drug lists in step, so each must be set and read on its own.
 */
package com.dravitor.android.network.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Prescription {

	/**
	 * Plain string values; nothing in this class checks that state holds one of them.
	 */
	public static final String STATE_CREATED = "created";
	public static final String STATE_REQUESTED = "requested";
	public static final String STATE_APPROVED = "approved";
	public static final String STATE_REJECTED = "rejected";
	private String patientAddress;
	private Date patientDateOfBirth;
	private String patientName;
	private String patientPhone;
	private Integer patientId;
	/**
	 * doctorId and modifiedPrescriptionId are text, while patientId, pharmacyId and id are
	 * Integer.
	 */
	private String doctorId;
	private String doctorAddress;
	private String doctorName;
	private String doctorPhone;
	private String doctorFax;
	/**
	 * Two independent Drug lists; constructors store the caller's ArrayList references as given,
	 * so later changes to those lists show through here.
	 */
	private List<Drug> prescribedMedications;
	private List<Drug> prescribedMedicationsAttributes;
	private Date createdAt;
	private String state;
	private Integer pharmacyId;
	private String pharmacyAddress;
	private String modifiedPrescriptionId;

	private Integer id;

	/**
	 * Has no default, unlike the same-named field in Drug, so it stays null unless a constructor
	 * or setter supplies a value.
	 */
	private Boolean waitForPatientToChoosePharmacy;
	private String whatDo;

	/**
	 * supervisingPrescriberId and the fields from here down, along with patientPhone, doctorPhone,
	 * doctorFax and pharmacyAddress, are set by no constructor; only their setters fill them.
	 */
	private String supervisingPrescriberId;
	private Date prescribedAt;
	private Date prefillRequestedAt;
	private Integer refilledPrescriptionId;

	private Integer preparerId;
	private String preparerName;

	/**
	 * Fullest constructor and the only one that sets whatDo; the wait flag goes through
	 * setWaitForPatientToChoosePharmacy, which stores it unchanged.
	 */
	public Prescription(Integer anId, Integer pharmacyId, Integer patientId, String doctorId, String patientName, Date patientDateOfBirth,
	                    String doctorName, String doctorAddress, String patientAddress, String state, Date createdAt, String modifiedPrescriptionId, Boolean wait, String whatDo,
	                    ArrayList<Drug> prescribedMedications, ArrayList<Drug> prescribedMedicationsAttributes
	) {
		this.id = anId;
		this.pharmacyId = pharmacyId;
		this.patientId = patientId;
		this.doctorId = doctorId;
		this.patientName = patientName;
		this.patientDateOfBirth = patientDateOfBirth;
		this.doctorName = doctorName;
		this.doctorAddress = doctorAddress;
		this.patientAddress = patientAddress;
		this.state = state;
		this.createdAt = createdAt;
		this.modifiedPrescriptionId = modifiedPrescriptionId;
		this.setWaitForPatientToChoosePharmacy(wait);
		this.whatDo = whatDo;
		this.prescribedMedications = prescribedMedications;
		this.prescribedMedicationsAttributes = prescribedMedicationsAttributes;
	}

	/**
	 * Same assignments as the previous constructor minus whatDo, which stays null.
	 */
	public Prescription(
			Integer anId,
			Integer pharmacyId,
			Integer patientId,
			String doctorId,
			String patientName,
			Date patientDateOfBirth,
			String doctorName,
			String doctorAddress,
			String patientAddress,
			String state,
			Date createdAt,
			String modifiedPrescriptionId,
			Boolean wait,
			ArrayList<Drug> prescribedMedications,
			ArrayList<Drug> prescribedMedicationsAttributes) {
		this.id = anId;
		this.pharmacyId = pharmacyId;
		this.patientId = patientId;
		this.doctorId = doctorId;
		this.patientName = patientName;
		this.patientDateOfBirth = patientDateOfBirth;
		this.doctorName = doctorName;
		this.doctorAddress = doctorAddress;
		this.patientAddress = patientAddress;
		this.state = state;
		this.createdAt = createdAt;
		this.modifiedPrescriptionId = modifiedPrescriptionId;
		this.setWaitForPatientToChoosePharmacy(wait);
		this.prescribedMedications = prescribedMedications;
		this.prescribedMedicationsAttributes = prescribedMedicationsAttributes;
	}

	/**
	 * Sets pharmacy, patient and doctor details and only the attributes list; id, state,
	 * createdAt, patientId, doctorId and prescribedMedications stay null.
	 */
	public Prescription(Integer pharmacyId, String patientName, Date patientDateOfBirth, String doctorName, String doctorAddress,
	                    String patientAddress, ArrayList<Drug> prescribedMedicationsAttributes
	) {
		this.pharmacyId = pharmacyId;
		this.patientName = patientName;
		this.patientDateOfBirth = patientDateOfBirth;
		this.doctorName = doctorName;
		this.doctorAddress = doctorAddress;
		this.patientAddress = patientAddress;
		this.prescribedMedicationsAttributes = prescribedMedicationsAttributes;
	}

	/**
	 * Adds createdAt and prescribedMedications to the seven-argument form; id and state still stay
	 * null.
	 */
	public Prescription(Integer aPharmacyId, String aPatientName, Date aPatientDateOfBirth, String aDoctorName, String aDoctorAddress, String aPatientAddress, Date aCreatedAt,
	                    ArrayList<Drug> somePrescribedMedications,
	                    ArrayList<Drug> somePrescribedMedicationsAttributes
	) {
		this.pharmacyId = aPharmacyId;
		this.patientName = aPatientName;
		this.patientDateOfBirth = aPatientDateOfBirth;
		this.doctorName = aDoctorName;
		this.doctorAddress = aDoctorAddress;
		this.patientAddress = aPatientAddress;
		this.createdAt = aCreatedAt;
		this.prescribedMedications = somePrescribedMedications;
		this.prescribedMedicationsAttributes = somePrescribedMedicationsAttributes;
	}

	/**
	 * Same as the nine-argument form plus state, which comes third, between patient name and birth
	 * date, so the argument order differs from the others.
	 */
	public Prescription(Integer aPharmacyId, String aPatientName, String aState, Date aPatientDateOfBirth, String aDoctorName, String aDoctorAddress, String patientAddress,
	                    Date aCreatedAt, ArrayList<Drug> somePrescribedMedications,
	                    ArrayList<Drug> somePrescribedMedicationsAttributes
	) {
		this.pharmacyId = aPharmacyId;
		this.patientName = aPatientName;
		this.patientDateOfBirth = aPatientDateOfBirth;
		this.doctorName = aDoctorName;
		this.doctorAddress = aDoctorAddress;
		this.patientAddress = patientAddress;
		this.createdAt = aCreatedAt;
		this.state = aState;
		this.prescribedMedications = somePrescribedMedications;
		this.prescribedMedicationsAttributes = somePrescribedMedicationsAttributes;
	}

	/**
	 * Null after the seven- and nine-argument constructors and the pharmacyId-only one, since none
	 * of them takes a state.
	 */
	public String getState() {
		return state;
	}

	public void setState(String aState) {
		this.state = aState;
	}

	/**
	 * Only pharmacyId is set; every other field, both lists included, stays null.
	 */
	public Prescription(Integer pharmacyId) {
		this.pharmacyId = pharmacyId;
	}

	public Integer getPharmacyId() {
		return pharmacyId;
	}

	public void setPharmacyId(Integer pharmacyId) {
		this.pharmacyId = pharmacyId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public Date getPatientDateOfBirth() {
		return patientDateOfBirth;
	}

	public void setPatientDateOfBirth(Date patientDateOfBirth) {
		this.patientDateOfBirth = patientDateOfBirth;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorAddress() {
		return doctorAddress;
	}

	public void setDoctorAddress(String doctorAddress) {
		this.doctorAddress = doctorAddress;
	}

	/**
	 * Returns the stored list itself, so changes to it alter this object.
	 */
	public List<Drug> getPrescribedMedicationsAttributes() {
		return prescribedMedicationsAttributes;
	}

	/**
	 * Accepts only an ArrayList, whereas setPrescribedMedications takes any List; a value typed as
	 * List, such as one from the getter, needs a cast or a copy before it can be passed here.
	 */
	public void setPrescribedMedicationsAttributes(ArrayList<Drug> prescribedMedicationsAttributes) {
		this.prescribedMedicationsAttributes = prescribedMedicationsAttributes;
	}

	public String getPatientAddress() {
		return patientAddress;
	}

	public void setPatientAddress(String patientAddress) {
		this.patientAddress = patientAddress;
	}

	/**
	 * Null after the seven-argument and pharmacyId-only constructors, which do not set this list.
	 */
	public List<Drug> getPrescribedMedications() {
		return prescribedMedications;
	}

	public void setPrescribedMedications(List<Drug> prescribedMedications) {
		this.prescribedMedications = prescribedMedications;
	}

	/**
	 * createdAt is set by four constructors but not by the seven-argument or pharmacyId-only ones.
	 */
	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * patientId and doctorId are set only by the two longest constructors.
	 */
	public Integer getPatientId() {
		return patientId;
	}

	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	/**
	 * Set only by the two longest constructors and returned as text.
	 */
	public String getModifiedPrescriptionId() {

		return modifiedPrescriptionId;
	}

	public void setModifiedPrescriptionId(String modifiedPrescriptionId) {

		this.modifiedPrescriptionId = modifiedPrescriptionId;
	}

	/**
	 * Only the two longest constructors set id; after the other four it is null until setId runs.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Delegates to isWaitForPatientToChoosePharmacy, so both return the same stored Boolean, null
	 * included.
	 */
	public Boolean getWaitForPatientToChoosePharmacy() {
		return isWaitForPatientToChoosePharmacy();
	}

	public void setWaitForPatientToChoosePharmacy(Boolean waitForPatientToChoosePharmacy) {
		this.waitForPatientToChoosePharmacy = waitForPatientToChoosePharmacy;
	}

	public String getWhatDo() {
		return whatDo;
	}

	public void setWhatDo(String whatDo) {
		this.whatDo = whatDo;
	}

	public String getSupervisingPrescriberId() {
		return supervisingPrescriberId;
	}

	public void setSupervisingPrescriberId(String supervisingPrescriberId) {
		this.supervisingPrescriberId = supervisingPrescriberId;
	}

	public Date getPrescribedAt() {
		return prescribedAt;
	}

	public void setPrescribedAt(Date prescribedAt) {
		this.prescribedAt = prescribedAt;
	}

	public Date getPrefillRequestedAt() {
		return prefillRequestedAt;
	}

	public void setPrefillRequestedAt(Date prefillRequestedAt) {
		this.prefillRequestedAt = prefillRequestedAt;
	}

	public Integer getRefilledPrescriptionId() {
		return refilledPrescriptionId;
	}

	public void setRefilledPrescriptionId(Integer refilledPrescriptionId) {
		this.refilledPrescriptionId = refilledPrescriptionId;
	}

	/**
	 * Returns the boxed value, which may be null; assigning it to a primitive boolean would then
	 * throw NullPointerException.
	 */
	public Boolean isWaitForPatientToChoosePharmacy() {
		return waitForPatientToChoosePharmacy;
	}

	public String getDoctorPhone() {
		return doctorPhone;
	}

	public void setDoctorPhone(String doctorPhone) {
		this.doctorPhone = doctorPhone;
	}

	public String getDoctorFax() {
		return doctorFax;
	}

	public void setDoctorFax(String doctorFax) {
		this.doctorFax = doctorFax;
	}

	/**
	 * preparerId and preparerName are independent fields; nothing keeps them consistent.
	 */
	public Integer getPreparerId() {
		return preparerId;
	}

	public void setPreparerId(Integer preparerId) {
		this.preparerId = preparerId;
	}

	public String getPreparerName() {
		return preparerName;
	}

	public void setPreparerName(String preparerName) {
		this.preparerName = preparerName;
	}

	/**
	 * pharmacyAddress is separate from pharmacyId; setting one does not change the other.
	 */
	public String getPharmacyAddress() {
		return pharmacyAddress;
	}

	public void setPharmacyAddress(String pharmacyAddress) {
		this.pharmacyAddress = pharmacyAddress;
	}

	public String getPatientPhone() {
		return patientPhone;
	}

	public void setPatientPhone(String patientPhone) {
		this.patientPhone = patientPhone;
	}
}
