/*
 * Holds one person, either a prescriber built from a Doctor or a patient built from a Patient, in
 * a single object with the union of both sets of fields. Each copying constructor fills only the
 * fields its source has and leaves the rest null, after which plain getters and setters read and
 * replace them. The remaining methods derive display text from the stored values: a parsed or
 * reformatted date of birth, a one-line address and a full name.
 */
package com.dravitor.android.network.models;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.mime.TypedFile;

public class Recipient {

    private Integer id;
    private String email;
    private String authenticationToken;
    private String firstName;
    private String lastName;
    private String phone;
    private String fax;
    private String role;
    private Address address;
    private String npi;
    private String dea;
    private String signatureUrl;
    private TypedFile signature;
    private String middleName;
    private String identificationNumber;
    private Integer defaultPharmacyId;
    /**
     * Stored as text; getDateOfBirthDate accepts yyyy-MM-dd or MM/dd/yyyy, while
     * getDateOfBirthString expects yyyy-MM-dd.
     */
    private String dateOfBirth;
    private String ssn;
    private String allergies;
    private String patientId;
    private String insuranceFrontUrl;
    private String insuranceBackUrl;
    /**
     * Starts as "fax"; the no-argument and Patient constructors keep this value, while the Doctor
     * constructor overwrites it with whatever the doctor returns.
     */
    private String prescriptionDestination = "fax";

    public Recipient() {
    }

    /**
     * Copies the prescriber fields; the address comes from the doctor's clinic, so getClinic()
     * must not return null here. Patient-only fields such as middleName, dateOfBirth and ssn stay
     * null.
     */
    public Recipient(Doctor doctor) {
        this.id = doctor.getId();
        this.email = doctor.getEmail();
        this.authenticationToken = doctor.getAuthenticationToken();
        this.firstName = doctor.getFirstName();
        this.lastName = doctor.getLastName();
        this.phone = doctor.getPhone();
        this.fax = doctor.getFax();
        this.role = doctor.getRole();
        this.address = doctor.getClinic().getAddress();
        this.npi = doctor.getNpi();
        this.dea = doctor.getDea();
        this.signatureUrl = doctor.getSignatureUrl();
        this.signature = doctor.getSignature();
        this.prescriptionDestination = doctor.getPrescriptionDestination();
    }

    /**
     * Copies the patient fields; fax, role, npi, dea and both signature fields stay null, and
     * prescriptionDestination keeps its "fax" default.
     */
    public Recipient(Patient patient) {
        this.id = patient.getId();
        this.email = patient.getEmail();
        this.authenticationToken = patient.getAuthenticationToken();
        this.firstName = patient.getFirstName();
        this.middleName = patient.getMiddleName();
        this.lastName = patient.getLastName();
        this.identificationNumber = patient.getIdentificationNumber();
        this.address = patient.getAddress();
        this.defaultPharmacyId = patient.getDefaultPharmacyId();
        this.dateOfBirth = patient.getDateOfBirth();
        this.ssn = patient.getSsn();
        this.phone = patient.getPhone();
        this.allergies = patient.getAllergies();
        this.patientId = patient.getPatientId();
        this.insuranceFrontUrl = patient.getInsuranceFrontUrl();
        this.insuranceBackUrl = patient.getInsuranceBackUrl();
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public void setIdentificationNumber(String identificationNumber) {
        this.identificationNumber = identificationNumber;
    }

    public void setSsn(String s) {
        this.ssn = s;
    }

    public void setAllergies(String s) {
        this.allergies = s;
    }

    /**
     * Tries yyyy-MM-dd first, then MM/dd/yyyy, and returns null when neither parses. A null
     * dateOfBirth makes parse throw, which the catch logs, so the result is null then too. For
     * "03/07/1980" the first pattern fails at the '/' after "03", and the second yields March 7,
     * 1980.
     */
    public Date getDateOfBirthDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = formatter.parse(dateOfBirth);
        } catch (Exception e) {
            Log.d(Patient.class.getSimpleName(), "Could not parse date.");
        }
        // Reached with a null date only when the first parse failed, since a successful parse
        // returns a Date.
        if (date == null) {
            formatter = new SimpleDateFormat("MM/dd/yyyy");
            try {
                date = formatter.parse(dateOfBirth);
            } catch (Exception e) {
                Log.d(Patient.class.getSimpleName(), "Could not parse date.");
            }
        }
        return date;
    }

    /**
     * Rearranges a stored yyyy-MM-dd value by character position into MM/dd/yyyy, e.g.
     * "1980-03-07" gives "03/07/1980". It depends on positions 0-3, 5-6 and 8 onward holding year,
     * month and day.
     */
    public String getDateOfBirthString() {
        if (dateOfBirth != null) {
            return dateOfBirth.substring(5, 7) + "/" + dateOfBirth.substring(8) + "/" + dateOfBirth.substring(0, 4);
        } else {
            return null;
        }
    }

    public void setDateOfBirth(String s) {
        this.dateOfBirth = s;
    }

    public Integer getDefaultPharmacyId() {
        return defaultPharmacyId;
    }

    public void setDefaultPharmacyId(Integer id) {
        this.defaultPharmacyId = id;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getSsn() {
        return ssn;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setInsuranceFrontUrl(String s) {
        this.insuranceFrontUrl = s;
    }

    public void setInsuranceBackUrl(String s) {
        this.insuranceBackUrl = s;
    }

    public String getInsuranceFrontUrl() {
        return insuranceFrontUrl;
    }

    public String getInsuranceBackUrl() {
        return insuranceBackUrl;
    }

    public void setPatientId(String s) {
        this.patientId = s;
    }

    public String getPatientId() {
        return patientId;
    }

    public TypedFile getSignature() {
        return signature;
    }

    public void setSignature(TypedFile signature) {
        this.signature = signature;
    }

    public String getPrescriptionDestination() {
        return prescriptionDestination;
    }

    public void setPrescriptionDestination(String prescriptionDestination) {
        this.prescriptionDestination = prescriptionDestination;
    }

    public String getSignatureUrl() {
        return signatureUrl;
    }

    public void setSignatureUrl(String signatureUrl) {
        this.signatureUrl = signatureUrl;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Appends city, state and zip in that order, each followed by a space and skipped when null,
     * so the result is never null. With city "Austin", state "TX" and no zip it returns "Austin TX
     * " with a trailing space; without an address it returns an empty string.
     */
    public String getCityAndStateAndZip() {
        String returnValue = "";
        if (address != null) {
            if (address.getCity() != null) {
                returnValue = returnValue.concat(address.getCity() + " ");
            }
            if (address.getState() != null) {
                returnValue = returnValue.concat(address.getState() + " ");
            }
            if (address.getZip() != null) {
                returnValue = returnValue.concat(address.getZip() + " ");
            }
        }
        return returnValue;
    }

    /**
     * Dereferences address directly, so address must be set before calling; the street is joined
     * to the city-state-zip text with one space.
     */
    public String getFullAddress() {
        return address.getStreet() + " " + getCityAndStateAndZip();
    }

    /**
     * Joins the non-null name parts with single spaces; a missing first name leaves a leading
     * space, so middle "J" and last "Lee" give " J Lee", and all three null give an empty string.
     */
    public String getFullName() {
        String name = "";
        if (firstName != null) {
            name = firstName;
        }
        if (middleName != null) {
            name += " " + middleName;
        }

        if (lastName != null) {
            name += " " + lastName;
        }
        return name;
    }

    public String getNpi() {
        return npi;
    }

    public void setNpi(String npi) {
        this.npi = npi;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getDea() {
        return dea;
    }

    public void setDea(String dea) {
        this.dea = dea;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
