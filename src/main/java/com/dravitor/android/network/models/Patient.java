/*
 * Carries a patient account between the server, sign-up and the screens, and builds display text
 * from its raw fields on demand. getFullName, getFullAddress and getDateOfBirthString compute
 * their strings from the stored fields on each call. getDateOfBirthString goes through
 * getDateOfBirthDate, which tries both date forms in turn. The constructors cover partial bodies:
 * names only, names with a birth date, or a pharmacy choice with the account id. Nothing is
 * checked on set, so any field may be null.
 */
package com.dravitor.android.network.models;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Patient account model. dateOfBirth is text: "yyyy-MM-dd" from the server and sign-up,
 * "MM/dd/yyyy" when typed on a script. id is the account id; patientId is the patient's own
 * number.
 */
public class Patient implements AccountList.AccountInterface {

    private Integer id;
    private String email;
    /**
     * Has no getter. LoginActivity sets it beside the email when it builds a sign-in body.
     */
    private String password;
    private String authenticationToken;
    private String firstName;
    private String middleName;
    private String lastName;
    private String identificationNumber;
    private Address address;
    private Integer defaultPharmacyId;
    private String dateOfBirth;
    private String ssn;
    private String phone;
    private String allergies;
    private String patientId;
    private String insuranceFrontUrl;
    private String insuranceBackUrl;

    public Patient() {
    }

    public Patient(String firstName, String middleName, String lastName) {
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
    }

    public Patient(String firstName, String middleName, String lastName, String dateOfBirth) {
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * Builds a body that names only account id and its new default pharmacy; every other field
     * stays null.
     */
    public Patient(Integer defaultPharmacyId, Integer id) {
        this.defaultPharmacyId = defaultPharmacyId;
        this.id = id;
    }

    /**
     * First and last name joined by a space, with the middle name between them when it is not
     * empty. Patient("Ann", "", "") gives "Ann ", the form the search placeholders are compared
     * in.
     */
    @Override
    public String getFullName() {
        String name = firstName;
        // A null or empty middle name is skipped, so no double space appears: ("Ann", "Lee",
        // "Park") gives "Ann Lee Park" and ("Ann", null, "Park") gives "Ann Park".
        if (middleName != null && middleName.length() > 0) {
            name += " " + middleName;
        }
        // A null last name becomes "", which keeps the trailing space: ("Ann", null, null) gives
        // "Ann ".
        return name + " " + (lastName != null ? lastName : "");
    }

    @Override
    public String getUserType() {
        return "Patient";
    }

    /**
     * Reads "yyyy-MM-dd" or "MM/dd/yyyy"; null when there is no date or neither form matches.
     */
    public Date getDateOfBirthDate() {
        if (dateOfBirth == null) {
            return null;
        }
        // The server and sign-up form is tried first. A string that fails both patterns falls
        // through to the null return below.
        String[] patterns = {"yyyy-MM-dd", "MM/dd/yyyy"};
        for (String pattern : patterns) {
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            // Non-lenient parsing rejects out-of-range parts: "1990-13-45" fails instead of
            // rolling over into a later date.
            formatter.setLenient(false);
            try {
                return formatter.parse(dateOfBirth);
            } catch (ParseException e) {
                // A mismatch is only logged, and the loop moves on to the next pattern.
                Log.d(Patient.class.getSimpleName(), "Date of birth is not in the form " + pattern);
            }
        }
        return null;
    }

    /**
     * The date of birth as "MM/dd/yyyy", so "1990-04-15" gives "04/15/1990"; null when it cannot
     * be read.
     */
    public String getDateOfBirthString() {
        Date date = getDateOfBirthDate();
        return date != null ? new SimpleDateFormat("MM/dd/yyyy").format(date) : null;
    }

    /**
     * Street, city, state and zip, each set part followed by a space; "" when there is no address.
     */
    public String getFullAddress() {
        String returnValue = "";
        if (address != null) {
            // Keeps the order street, city, state, zip and skips null parts: "1 Main St", null,
            // "CA", "90001" gives "1 Main St CA 90001 ", with a trailing space.
            String[] parts = {address.getStreet(), address.getCity(), address.getState(), address.getZip()};
            for (String part : parts) {
                if (part != null) {
                    returnValue = returnValue.concat(part + " ");
                }
            }
        }
        return returnValue;
    }

    public Integer getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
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

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Integer getDefaultPharmacyId() {
        return defaultPharmacyId;
    }

    public void setDefaultPharmacyId(Integer defaultPharmacyId) {
        this.defaultPharmacyId = defaultPharmacyId;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getSsn() {
        return ssn;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getInsuranceFrontUrl() {
        return insuranceFrontUrl;
    }

    public String getInsuranceBackUrl() {
        return insuranceBackUrl;
    }
}
