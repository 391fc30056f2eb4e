/*
 * Binds the script screen's views to fields of a ScriptFragment and wires its buttons and one
 * checkbox to the fragment's handler methods. inject looks up each view by resource id in the
 * given source, casts it to the field's type and stores it on the target. It then attaches
 * listeners that call back into that same target, and reset clears the field references again. The
 * fragment's fields and handlers are written and called directly by name, so they must stay
 * non-private and keep the names used here. inject has to run on a view tree that holds every
 * listed id before the fragment reads any of these fields.
 */
package com.dravitor.android.ui.prescriber.script;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravitor.android.R;

/**
 * ButterKnife finds this class by the target's class name plus the $$ViewInjector suffix, so
 * renaming either class breaks binding at runtime rather than at build time.
 */
public class ScriptFragment$$ViewInjector<T extends ScriptFragment> implements ButterKnife.Injector<T> {
  /**
   * The one local view is reused for each lookup. Every lookup is required, so the first id
   * missing from source throws: fields bound before it stay set, later ones stay unset, and no
   * listener past that point is attached. The quoted text in each call only feeds the error
   * message.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.script_error_text, "field 'mErrorText'");
    // castView throws if the found view does not fit the field's declared type, and the message
    // names both the id and the field.
    target.mErrorText = finder.castView(view, R.id.script_error_text, "field 'mErrorText'");
    view = finder.findRequiredView(source, R.id.script_header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.script_header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.script_docNameTextView, "field 'mDoctorNameTextView'");
    target.mDoctorNameTextView = finder.castView(view, R.id.script_docNameTextView, "field 'mDoctorNameTextView'");
    view = finder.findRequiredView(source, R.id.script_address, "field 'mDoctorAddressTextView'");
    target.mDoctorAddressTextView = finder.castView(view, R.id.script_address, "field 'mDoctorAddressTextView'");
    view = finder.findRequiredView(source, R.id.script_patientNameEditText, "field 'mPatientNameEditText'");
    target.mPatientNameEditText = finder.castView(view, R.id.script_patientNameEditText, "field 'mPatientNameEditText'");
    view = finder.findRequiredView(source, R.id.script_birthdateEditText, "field 'mBirthDateEditText'");
    target.mBirthDateEditText = finder.castView(view, R.id.script_birthdateEditText, "field 'mBirthDateEditText'");
    view = finder.findRequiredView(source, R.id.script_patient_address_text_view, "field 'mAddressTextView'");
    target.mAddressTextView = finder.castView(view, R.id.script_patient_address_text_view, "field 'mAddressTextView'");
    view = finder.findRequiredView(source, R.id.script_city_edittext, "field 'mPatientCity'");
    target.mPatientCity = finder.castView(view, R.id.script_city_edittext, "field 'mPatientCity'");
    view = finder.findRequiredView(source, R.id.script_state_edittext, "field 'mPatientState'");
    target.mPatientState = finder.castView(view, R.id.script_state_edittext, "field 'mPatientState'");
    view = finder.findRequiredView(source, R.id.script_zip_edit_text, "field 'mPatientZip'");
    target.mPatientZip = finder.castView(view, R.id.script_zip_edit_text, "field 'mPatientZip'");
    view = finder.findRequiredView(source, R.id.script_rxList, "field 'mRxLayout'");
    target.mRxLayout = finder.castView(view, R.id.script_rxList, "field 'mRxLayout'");
    view = finder.findRequiredView(source, R.id.drug_dispense_as_written_checkbox, "field 'mDispenseAsWrittenCheckbox'");
    target.mDispenseAsWrittenCheckbox = finder.castView(view, R.id.drug_dispense_as_written_checkbox, "field 'mDispenseAsWrittenCheckbox'");
    // The description names both the field and the handler, so a missing checkbox is reported
    // against both.
    view = finder.findRequiredView(source, R.id.drug_add_favorite_medication_checkbox, "field 'mAddFavoriteMedicationCheckbox' and method 'addFavoriteMedicationChecked'");
    target.mAddFavoriteMedicationCheckbox = finder.castView(view, R.id.drug_add_favorite_medication_checkbox, "field 'mAddFavoriteMedicationCheckbox'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // Unlike the buttons, this listener is not debounced and fires on every change of checked
        // state, including changes made from code. The new state p1 is not passed on, so
        // addFavoriteMedicationChecked has to read the checkbox itself.
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.addFavoriteMedicationChecked();
        }
      });
    // The drug_ and favorite_ ids from here on must still be found inside the same source as the
    // script_ ids, or the lookup throws.
    view = finder.findRequiredView(source, R.id.drug_idContainer, "field 'mDrugId'");
    target.mDrugId = finder.castView(view, R.id.drug_idContainer, "field 'mDrugId'");
    view = finder.findRequiredView(source, R.id.drug_numberTakenEditText, "field 'mNumberTaken'");
    target.mNumberTaken = finder.castView(view, R.id.drug_numberTakenEditText, "field 'mNumberTaken'");
    view = finder.findRequiredView(source, R.id.drug_total_number_of_pills, "field 'mTotalNumber'");
    target.mTotalNumber = finder.castView(view, R.id.drug_total_number_of_pills, "field 'mTotalNumber'");
    view = finder.findRequiredView(source, R.id.drug_amountEditText, "field 'mDosage'");
    target.mDosage = finder.castView(view, R.id.drug_amountEditText, "field 'mDosage'");
    view = finder.findRequiredView(source, R.id.drug_unitEditText, "field 'mUnits'");
    target.mUnits = finder.castView(view, R.id.drug_unitEditText, "field 'mUnits'");
    view = finder.findRequiredView(source, R.id.drug_numbRefillsTextView, "field 'mRefills'");
    target.mRefills = finder.castView(view, R.id.drug_numbRefillsTextView, "field 'mRefills'");
    view = finder.findRequiredView(source, R.id.drug_infoTextView, "field 'mNotesTextView'");
    target.mNotesTextView = finder.castView(view, R.id.drug_infoTextView, "field 'mNotesTextView'");
    view = finder.findRequiredView(source, R.id.drug_drugNameEditText, "field 'mDrugNameEditText'");
    target.mDrugNameEditText = finder.castView(view, R.id.drug_drugNameEditText, "field 'mDrugNameEditText'");
    view = finder.findRequiredView(source, R.id.drug_methodEditText, "field 'mRouteEditText'");
    target.mRouteEditText = finder.castView(view, R.id.drug_methodEditText, "field 'mRouteEditText'");
    view = finder.findRequiredView(source, R.id.drug_frequencyEditText, "field 'mFrequencyEditText'");
    target.mFrequencyEditText = finder.castView(view, R.id.drug_frequencyEditText, "field 'mFrequencyEditText'");
    view = finder.findRequiredView(source, R.id.favorite_medications_listView, "field 'mFavoriteMedsListView'");
    target.mFavoriteMedsListView = finder.castView(view, R.id.favorite_medications_listView, "field 'mFavoriteMedsListView'");
    view = finder.findRequiredView(source, R.id.script_favoriteMedsButton, "field 'mFavoriteMedsButton' and method 'favoriteMedsClicked'");
    target.mFavoriteMedsButton = finder.castView(view, R.id.script_favoriteMedsButton, "field 'mFavoriteMedsButton'");
    // DebouncingOnClickListener shares one flag across all such listeners and re-enables it on the
    // next pass of the main thread's message loop. Taps in quick succession on any debounced view
    // are therefore dropped after the first.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.favoriteMedsClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.script_scriptSent, "field 'mSentTextView'");
    target.mSentTextView = finder.castView(view, R.id.script_scriptSent, "field 'mSentTextView'");
    view = finder.findRequiredView(source, R.id.script_sendButton, "field 'mButton' and method 'sendScript'");
    target.mButton = finder.castView(view, R.id.script_sendButton, "field 'mButton'");
    // sendScript goes through that same shared debounce: a second quick tap on send is dropped,
    // and so is a quick tap on any other debounced button in that window.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.sendScript();
        }
      });
    view = finder.findRequiredView(source, R.id.script_progessBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.script_progessBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.script_mainLayout, "field 'mMainLayout'");
    target.mMainLayout = finder.castView(view, R.id.script_mainLayout, "field 'mMainLayout'");
    view = finder.findRequiredView(source, R.id.script_dea, "field 'deaTextView'");
    target.deaTextView = finder.castView(view, R.id.script_dea, "field 'deaTextView'");
    view = finder.findRequiredView(source, R.id.script_npi, "field 'npiTextView'");
    target.npiTextView = finder.castView(view, R.id.script_npi, "field 'npiTextView'");
    view = finder.findRequiredView(source, R.id.script_doctor_phone, "field 'doctorPhoneTextView'");
    target.doctorPhoneTextView = finder.castView(view, R.id.script_doctor_phone, "field 'doctorPhoneTextView'");
    view = finder.findRequiredView(source, R.id.script_doctor_fax, "field 'doctorFaxTextView'");
    target.doctorFaxTextView = finder.castView(view, R.id.script_doctor_fax, "field 'doctorFaxTextView'");
    view = finder.findRequiredView(source, R.id.script_date, "field 'dateTodayTextView'");
    target.dateTodayTextView = finder.castView(view, R.id.script_date, "field 'dateTodayTextView'");
    view = finder.findRequiredView(source, R.id.script_signature_layout, "field 'signatureLayout'");
    target.signatureLayout = finder.castView(view, R.id.script_signature_layout, "field 'signatureLayout'");
    view = finder.findRequiredView(source, R.id.script_sign_button_layout, "field 'signButtonLayout'");
    target.signButtonLayout = finder.castView(view, R.id.script_sign_button_layout, "field 'signButtonLayout'");
    view = finder.findRequiredView(source, R.id.script_image_view, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.script_image_view, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.script_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.script_webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.prescribing_supervisor, "field 'mPrescribinSupervisorLayout'");
    target.mPrescribinSupervisorLayout = finder.castView(view, R.id.prescribing_supervisor, "field 'mPrescribinSupervisorLayout'");
    view = finder.findRequiredView(source, R.id.prescribing_supervisor_spinner, "field 'mPrescribingSupervisorSpinner'");
    target.mPrescribingSupervisorSpinner = finder.castView(view, R.id.prescribing_supervisor_spinner, "field 'mPrescribingSupervisorSpinner'");
    // The sign and retry buttons have no field; they are looked up only to attach handlers, yet
    // they are still required to exist in the layout.
    view = finder.findRequiredView(source, R.id.script_sign_button, "method 'loadSignActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.loadSignActivity();
        }
      });
    view = finder.findRequiredView(source, R.id.script_retry_button, "method 'retryButtonClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // retryButtonClicked is the last binding, so a missing retry button throws only after
          // every field and the other listeners are already in place.
          target.retryButtonClicked();
        }
      });
  }

  /**
   * reset clears every field that inject set but leaves the listeners on the views. Between reset
   * and a new inject, any fragment code that reads these fields sees null.
   */
  @Override public void reset(T target) {
    target.mErrorText = null;
    target.mHeader = null;
    target.mDoctorNameTextView = null;
    target.mDoctorAddressTextView = null;
    target.mPatientNameEditText = null;
    target.mBirthDateEditText = null;
    target.mAddressTextView = null;
    target.mPatientCity = null;
    target.mPatientState = null;
    target.mPatientZip = null;
    target.mRxLayout = null;
    target.mDispenseAsWrittenCheckbox = null;
    target.mAddFavoriteMedicationCheckbox = null;
    target.mDrugId = null;
    target.mNumberTaken = null;
    target.mTotalNumber = null;
    target.mDosage = null;
    target.mUnits = null;
    target.mRefills = null;
    target.mNotesTextView = null;
    target.mDrugNameEditText = null;
    target.mRouteEditText = null;
    target.mFrequencyEditText = null;
    target.mFavoriteMedsListView = null;
    target.mFavoriteMedsButton = null;
    target.mSentTextView = null;
    target.mButton = null;
    target.mProgressBar = null;
    target.mMainLayout = null;
    target.deaTextView = null;
    target.npiTextView = null;
    target.doctorPhoneTextView = null;
    target.doctorFaxTextView = null;
    target.dateTodayTextView = null;
    target.signatureLayout = null;
    target.signButtonLayout = null;
    target.mImageView = null;
    target.mWebView = null;
    target.mPrescribinSupervisorLayout = null;
    target.mPrescribingSupervisorSpinner = null;
  }
}
