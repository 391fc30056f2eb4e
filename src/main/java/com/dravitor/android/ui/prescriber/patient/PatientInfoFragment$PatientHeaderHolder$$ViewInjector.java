/*
 * Fills PatientHeaderHolder's fields from an inflated patient header layout. The fields are the
 * name, birth date, email, phone, SSN, address and favorite pharmacy name and address text views,
 * the no-medications label and a divider. Each view is found by its resource id and cast to the
 * field's type. reset clears the same ten fields.
 */
package com.dravitor.android.ui.prescriber.patient;

import android.view.View;

import butterknife.ButterKnife;

import com.dravitor.android.R;

public class PatientInfoFragment$PatientHeaderHolder$$ViewInjector<T extends PatientInfoFragment.PatientHeaderHolder> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with the quoted field name if any id is absent, so once inject returns,
   * every field of the holder is non-null.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.patient_name, "field 'mNameTextView'");
    target.mNameTextView = finder.castView(view, R.id.patient_name, "field 'mNameTextView'");
    view = finder.findRequiredView(source, R.id.patient_birthdate, "field 'mBirthDateTextView'");
    target.mBirthDateTextView = finder.castView(view, R.id.patient_birthdate, "field 'mBirthDateTextView'");
    view = finder.findRequiredView(source, R.id.patient_email, "field 'mEmailTextView'");
    target.mEmailTextView = finder.castView(view, R.id.patient_email, "field 'mEmailTextView'");
    view = finder.findRequiredView(source, R.id.patient_phone, "field 'mPhoneTextView'");
    target.mPhoneTextView = finder.castView(view, R.id.patient_phone, "field 'mPhoneTextView'");
    view = finder.findRequiredView(source, R.id.patient_ssn, "field 'mSSNTextView'");
    target.mSSNTextView = finder.castView(view, R.id.patient_ssn, "field 'mSSNTextView'");
    view = finder.findRequiredView(source, R.id.patient_address, "field 'mPatientAddress'");
    target.mPatientAddress = finder.castView(view, R.id.patient_address, "field 'mPatientAddress'");
    view = finder.findRequiredView(source, R.id.patient_favorite_pharmacy_name, "field 'mPatientFavoritePharmacyName'");
    target.mPatientFavoritePharmacyName = finder.castView(view, R.id.patient_favorite_pharmacy_name, "field 'mPatientFavoritePharmacyName'");
    view = finder.findRequiredView(source, R.id.patient_favorite_pharmacy_address, "field 'mPatientFavoritePharmacyAddress'");
    target.mPatientFavoritePharmacyAddress = finder.castView(view, R.id.patient_favorite_pharmacy_address, "field 'mPatientFavoritePharmacyAddress'");
    view = finder.findRequiredView(source, R.id.patient_meds_listText, "field 'mMedsListTextView'");
    target.mMedsListTextView = finder.castView(view, R.id.patient_meds_listText, "field 'mMedsListTextView'");
    // The divider field is a plain View, so it is assigned directly without a castView step.
    view = finder.findRequiredView(source, R.id.meds_divider, "field 'mMedsDivider'");
    target.mMedsDivider = view;
  }

  /**
   * Clears every field bound in inject, in the same order, so that neither list can drift without
   * the other showing it.
   */
  @Override public void reset(T target) {
    target.mNameTextView = null;
    target.mBirthDateTextView = null;
    target.mEmailTextView = null;
    target.mPhoneTextView = null;
    target.mSSNTextView = null;
    target.mPatientAddress = null;
    target.mPatientFavoritePharmacyName = null;
    target.mPatientFavoritePharmacyAddress = null;
    target.mMedsListTextView = null;
    target.mMedsDivider = null;
  }
}
