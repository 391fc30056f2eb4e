/*
 * Doctor account model, returned by doctorLogin, registerPrescriber, putDoctor and queryDoctorInfo
 * and sent as requestDoctor's body. Identity, contact, license and signature fields are plain
 * getters and setters. The clinic is the derived part: clinic and clinicAttributes may both hold
 * one, getClinic prefers clinic and fills a missing clinic address from the doctor's own address,
 * and the address string helpers all go through getClinic. Because of that fill-in, reading the
 * clinic or any address string can change the Clinic object that is returned.
 */
package com.dravitor.android.network.models;

import retrofit.mime.TypedFile;

public class Doctor implements AccountList.AccountInterface {
    private String role;
    private Integer id;
    private String email;
    private String firstName;
    private String lastName;
    private String phone;
    private String fax;
    private String npi;
    private String dea;
    /**
     * Constructors that take a Clinic store it only here; setClinic writes both fields, and
     * getClinic consults clinic first.
     */
    private Clinic clinicAttributes;
    private Clinic clinic;
    /**
     * The doctor's own address; getClinic uses it only to fill a clinic whose address is null.
     */
    private Address address;
    private String authenticationToken;
    private String signatureUrl;
    private TypedFile signature;
    /**
     * Defaults to "fax". Constructors without a destination argument keep the default, while the
     * two that take one overwrite it, even with null.
     */
    private String prescriptionDestination = "fax";
    private boolean admin = false;

    public Doctor(Integer id) {
        this.id = id;
    }

    /**
     * The clinic goes into clinicAttributes only; getClinic still returns it because clinic stays
     * null.
     */
    public Doctor(Integer id, String email, String firstName, String lastName, Clinic clinic) {
        this.id = id;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        clinicAttributes = clinic;
    }

    public Doctor(Integer id, String email, String firstName, String lastName,
                  String phone, String fax, Clinic clinic, String npi, String dea) {
        this.id = id;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.fax = fax;
        clinicAttributes = clinic;
        this.npi = npi;
        this.dea = dea;
    }

    public Doctor(Integer id, String email, String firstName, String lastName,
                  String phone, String fax, Clinic clinic, String npi, String dea,
                  String signatureUrl, String prescriptionDestination) {
        this.id = id;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.fax = fax;
        clinicAttributes = clinic;
        this.npi = npi;
        this.dea = dea;
        this.signatureUrl = signatureUrl;
        this.prescriptionDestination = prescriptionDestination;
    }

    public Doctor(Integer id, String email, String firstName, String lastName,
                  String phone, String fax, Clinic clinic, String npi, String dea,
                  String signatureUrl, TypedFile signature, String prescriptionDestination) {
        this.id = id;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.fax = fax;
        clinicAttributes = clinic;
        this.npi = npi;
        this.dea = dea;
        this.signatureUrl = signatureUrl;
        this.signature = signature;
        this.prescriptionDestination = prescriptionDestination;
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

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Role names as plain strings; setRole accepts any value without checking it against them.
     */
    public static final String ROLE_PRESCRIBER = "prescriber";
    public static final String ROLE_MIDLEVEL = "midlevel";
    public static final String ROLE_SCRIBE = "scribe";

    /**
     * Each non-null part gets a trailing space, so street "12 Main St" with street2 null yields
     * "12 Main St ". A missing clinic or clinic address yields "".
     */
    public String getStreetAndStreetTwo() {
        String returnValue = "";
        if (getClinic() != null && getClinic().getAddress() != null) {
            if (getClinic().getAddress().getStreet() != null)
                returnValue = returnValue.concat(getClinic().getAddress().getStreet() + " ");
            if (getClinic().getAddress().getStreet2() != null)
                returnValue = returnValue.concat(getClinic().getAddress().getStreet2() + " ");
        }
        return returnValue;
    }

    /**
     * Follows the street helper's pattern: city "Springfield", state "IL" and zip "62701" give
     * "Springfield IL 62701 ", trailing space included.
     */
    public String getCityAndStateAndZip() {
        String returnValue = "";
        if (getClinic() != null && getClinic().getAddress() != null) {
            if (getClinic().getAddress().getCity() != null)
                returnValue = returnValue.concat(getClinic().getAddress().getCity() + " ");
            if (getClinic().getAddress().getState() != null)
                returnValue = returnValue.concat(getClinic().getAddress().getState() + " ");
            if (getClinic().getAddress().getZip() != null)
                returnValue = returnValue.concat(getClinic().getAddress().getZip() + " ");
        }
        return returnValue;
    }

    public Doctor(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * No separator is added because each part already ends in a space; the example parts give "12
     * Main St Springfield IL 62701 ".
     */
    public String getFullAddress() {
        return getStreetAndStreetTwo() + getCityAndStateAndZip();
    }

    /**
     * String concatenation turns a null name into the text null, so firstName "Ann" with lastName
     * null gives "Ann null".
     */
    @Override
    public String getFullName() {
        return firstName + " " + lastName;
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

    /**
     * Fixed label that does not depend on role.
     */
    @Override
    public String getUserType() {
        return "Doctor";
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    /**
     * Overloads Doctor(Integer) by parameter type, so a bare null argument is ambiguous and does
     * not compile.
     */
    public Doctor(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Prefers clinic over clinicAttributes. When the chosen Clinic has no address, the doctor's
     * address is written in through setAddress, which sets both of the Clinic's address fields, so
     * the fill persists after this call. If the doctor's address is also null, nothing visible
     * changes.
     */
    public Clinic getClinic() {
        Clinic returnValue;
        if (this.clinic!=null) {
            if (this.clinic.getAddress() == null)
                this.clinic.setAddress(address);
            returnValue = this.clinic;
        } else if (clinicAttributes!=null){
            if (clinicAttributes.getAddress() == null)
                clinicAttributes.setAddress(address);
            returnValue = clinicAttributes;
        } else returnValue = null;
        return returnValue;
    }

    /**
     * Both fields get the same reference, so getClinic returns this clinic whichever field it
     * reads.
     */
    public void setClinic(Clinic clinic) {
        this.clinic = clinic;
        this.clinicAttributes = clinic;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
