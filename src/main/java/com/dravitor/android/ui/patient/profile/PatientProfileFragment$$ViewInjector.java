/*
 * Binds the views of a patient profile screen to fields of a PatientProfileFragment and connects
 * its buttons to the fragment's click handlers. inject finds each view by resource ID through a
 * ButterKnife.Finder, casts it to the field's declared type and stores it on the target. Five
 * buttons get debounced listeners that call back into the fragment. reset nulls every field that
 * inject assigned, so the two work as a pair: inject once the layout exists, reset when the
 * fragment lets go of it. The fragment owns the fields, and this class keeps no state of its own.
 */
package com.dravitor.android.ui.patient.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

/**
 * The type parameter T lets this binder serve PatientProfileFragment or any subclass, because
 * every field and handler is reached through the target reference.
 */
public class PatientProfileFragment$$ViewInjector<T extends PatientProfileFragment> implements ButterKnife.Injector<T> {
  /**
   * source is whatever root the Finder searches, such as a view, activity or dialog. target is
   * final because the anonymous click listeners below capture it and call its methods whenever a
   * click arrives, long after inject has returned.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each result is used by the cast or listener setup
    // right after it, so each lookup must stay next to its use.
    View view;
    // findRequiredView throws with the quoted description in its message if the ID is not found
    // under source. A layout missing any of these IDs therefore stops binding at that point
    // instead of leaving a null field, and the fields assigned before the failure stay set.
    view = finder.findRequiredView(source, R.id.profile_errorText_patient, "field 'mErrorTextView'");
    // castView converts the found view to the field's declared type, inferred from the assignment.
    // A view of an incompatible type fails here, and the same description appears in the error.
    target.mErrorTextView = finder.castView(view, R.id.profile_errorText_patient, "field 'mErrorTextView'");
    view = finder.findRequiredView(source, R.id.patient_profile_name, "field 'mNameTextView'");
    target.mNameTextView = finder.castView(view, R.id.patient_profile_name, "field 'mNameTextView'");
    view = finder.findRequiredView(source, R.id.patient_profile_id, "field 'mIdTextView'");
    target.mIdTextView = finder.castView(view, R.id.patient_profile_id, "field 'mIdTextView'");
    view = finder.findRequiredView(source, R.id.patient_profile_dob, "field 'mDOBTextView'");
    target.mDOBTextView = finder.castView(view, R.id.patient_profile_dob, "field 'mDOBTextView'");
    view = finder.findRequiredView(source, R.id.patient_profile_address, "field 'mPatientAddress'");
    target.mPatientAddress = finder.castView(view, R.id.patient_profile_address, "field 'mPatientAddress'");
    view = finder.findRequiredView(source, R.id.patient_profile_phone_number, "field 'mPatientPhoneNumber'");
    target.mPatientPhoneNumber = finder.castView(view, R.id.patient_profile_phone_number, "field 'mPatientPhoneNumber'");
    view = finder.findRequiredView(source, R.id.patient_profile_ssn, "field 'mPatientSSN'");
    target.mPatientSSN = finder.castView(view, R.id.patient_profile_ssn, "field 'mPatientSSN'");
    view = finder.findRequiredView(source, R.id.patient_profile_email, "field 'mPatientEmail'");
    target.mPatientEmail = finder.castView(view, R.id.patient_profile_email, "field 'mPatientEmail'");
    view = finder.findRequiredView(source, R.id.patient_profile_pharmacy_name, "field 'mPatientPharmacyName'");
    target.mPatientPharmacyName = finder.castView(view, R.id.patient_profile_pharmacy_name, "field 'mPatientPharmacyName'");
    view = finder.findRequiredView(source, R.id.patient_profile_pharmacy_address, "field 'mPatientPharmacyAddress'");
    target.mPatientPharmacyAddress = finder.castView(view, R.id.patient_profile_pharmacy_address, "field 'mPatientPharmacyAddress'");
    view = finder.findRequiredView(source, R.id.patient_profile_allergies, "field 'mPatientAllergies'");
    target.mPatientAllergies = finder.castView(view, R.id.patient_profile_allergies, "field 'mPatientAllergies'");
    // This ID backs both a field and a click handler, so one lookup serves both and the
    // description names both for the error message.
    view = finder.findRequiredView(source, R.id.patient_profile_edit_button, "field 'mEditButton' and method 'editButtonClicked'");
    target.mEditButton = finder.castView(view, R.id.patient_profile_edit_button, "field 'mEditButton'");
    // DebouncingOnClickListener ignores clicks that arrive before its enabled flag is turned back
    // on by a message posted to the main thread. A quick double tap therefore reaches
    // editButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // The clicked view p0 is not passed on. The handler takes no arguments, so the fragment
        // tells the buttons apart only by which method is called.
        target.editButtonClicked();
      }
    });
    // The two layouts and the progress bar use the same required lookup as the text views, so
    // these containers must also be present in the layout.
    view = finder.findRequiredView(source, R.id.patient_profile_information, "field 'mInformationLayout'");
    target.mInformationLayout = finder.castView(view, R.id.patient_profile_information, "field 'mInformationLayout'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_layout, "field 'mEditLayout'");
    target.mEditLayout = finder.castView(view, R.id.patient_profile_edit_layout, "field 'mEditLayout'");
    view = finder.findRequiredView(source, R.id.patient_profile_progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.patient_profile_progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_first_name, "field 'mEditFirstName'");
    target.mEditFirstName = finder.castView(view, R.id.patient_profile_edit_first_name, "field 'mEditFirstName'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_middle_name, "field 'mEditMiddleName'");
    target.mEditMiddleName = finder.castView(view, R.id.patient_profile_edit_middle_name, "field 'mEditMiddleName'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_last_name, "field 'mEditLastName'");
    target.mEditLastName = finder.castView(view, R.id.patient_profile_edit_last_name, "field 'mEditLastName'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_date_of_birth, "field 'mEditDob'");
    target.mEditDob = finder.castView(view, R.id.patient_profile_edit_date_of_birth, "field 'mEditDob'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_phone_number, "field 'mEditPhoneNumber'");
    target.mEditPhoneNumber = finder.castView(view, R.id.patient_profile_edit_phone_number, "field 'mEditPhoneNumber'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_email, "field 'mEditEmail'");
    target.mEditEmail = finder.castView(view, R.id.patient_profile_edit_email, "field 'mEditEmail'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_ssn, "field 'mEditSSN'");
    target.mEditSSN = finder.castView(view, R.id.patient_profile_edit_ssn, "field 'mEditSSN'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_street, "field 'mEditStreet'");
    target.mEditStreet = finder.castView(view, R.id.patient_profile_edit_street, "field 'mEditStreet'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_street_two, "field 'mEditStreet2'");
    target.mEditStreet2 = finder.castView(view, R.id.patient_profile_edit_street_two, "field 'mEditStreet2'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_city, "field 'mEditCity'");
    target.mEditCity = finder.castView(view, R.id.patient_profile_edit_city, "field 'mEditCity'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_state, "field 'mEditState'");
    target.mEditState = finder.castView(view, R.id.patient_profile_edit_state, "field 'mEditState'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_zip, "field 'mEditZip'");
    target.mEditZip = finder.castView(view, R.id.patient_profile_edit_zip, "field 'mEditZip'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_pharmacy_name, "field 'mEditPharmacyName'");
    target.mEditPharmacyName = finder.castView(view, R.id.patient_profile_edit_pharmacy_name, "field 'mEditPharmacyName'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_pharmacy_address, "field 'mEditPharmacyAddress'");
    target.mEditPharmacyAddress = finder.castView(view, R.id.patient_profile_edit_pharmacy_address, "field 'mEditPharmacyAddress'");
    view = finder.findRequiredView(source, R.id.patient_profile_edit_allergies, "field 'mEditAllergies'");
    target.mEditAllergies = finder.castView(view, R.id.patient_profile_edit_allergies, "field 'mEditAllergies'");
    // The insurance card views come in two pairs under four distinct IDs, the insurance views and
    // the visible card views, each with a front and a back.
    view = finder.findRequiredView(source, R.id.patient_profile_insurance_front, "field 'insuranceViewFront'");
    target.insuranceViewFront = finder.castView(view, R.id.patient_profile_insurance_front, "field 'insuranceViewFront'");
    view = finder.findRequiredView(source, R.id.patient_profile_insurance_back, "field 'insuranceViewBack'");
    target.insuranceViewBack = finder.castView(view, R.id.patient_profile_insurance_back, "field 'insuranceViewBack'");
    view = finder.findRequiredView(source, R.id.patient_profile_visible_insurance_front, "field 'showInsuranceCardFront'");
    target.showInsuranceCardFront = finder.castView(view, R.id.patient_profile_visible_insurance_front, "field 'showInsuranceCardFront'");
    view = finder.findRequiredView(source, R.id.patient_profile_visible_insurance_back, "field 'showInsuranceCardBack'");
    target.showInsuranceCardBack = finder.castView(view, R.id.patient_profile_visible_insurance_back, "field 'showInsuranceCardBack'");
    // Save, the two insurance upload buttons and the pharmacy change button get a handler but no
    // field. The fragment holds no reference to them, and reset does not touch them, but the
    // lookup still throws if the ID is missing.
    view = finder.findRequiredView(source, R.id.patient_profile_save_button, "method 'saveButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.saveButtonClicked();
      }
    });
    // Front and back uploads use distinct IDs and distinct handlers. Swapping the two IDs would
    // send each button to the other side's handler.
    view = finder.findRequiredView(source, R.id.patient_profile_insurance_front_button, "method 'uploadFrontButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.uploadFrontButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.patient_profile_insurance_back_button, "method 'uploadBackButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.uploadBackButtonClicked();
      }
    });
    // This is the last lookup, so a missing change button ID fails only after every field above
    // has already been assigned.
    view = finder.findRequiredView(source, R.id.patient_profile_change_button, "method 'changePharmacyButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.changePharmacyButtonClicked();
      }
    });
  }

  /**
   * Clears the 34 fields that inject sets, in the same order. Click listeners are not removed: the
   * views keep them, along with the captured target reference.
   */
  @Override public void reset(T target) {
    target.mErrorTextView = null;
    target.mNameTextView = null;
    target.mIdTextView = null;
    target.mDOBTextView = null;
    target.mPatientAddress = null;
    target.mPatientPhoneNumber = null;
    target.mPatientSSN = null;
    target.mPatientEmail = null;
    target.mPatientPharmacyName = null;
    target.mPatientPharmacyAddress = null;
    target.mPatientAllergies = null;
    target.mEditButton = null;
    target.mInformationLayout = null;
    target.mEditLayout = null;
    target.mProgressBar = null;
    target.mEditFirstName = null;
    target.mEditMiddleName = null;
    target.mEditLastName = null;
    target.mEditDob = null;
    target.mEditPhoneNumber = null;
    target.mEditEmail = null;
    target.mEditSSN = null;
    target.mEditStreet = null;
    target.mEditStreet2 = null;
    target.mEditCity = null;
    target.mEditState = null;
    target.mEditZip = null;
    target.mEditPharmacyName = null;
    target.mEditPharmacyAddress = null;
    target.mEditAllergies = null;
    target.insuranceViewFront = null;
    target.insuranceViewBack = null;
    target.showInsuranceCardFront = null;
    // Any field added to inject needs a matching null assignment here, or the fragment keeps a
    // reference to a view from a layout it no longer uses.
    target.showInsuranceCardBack = null;
  }
}
