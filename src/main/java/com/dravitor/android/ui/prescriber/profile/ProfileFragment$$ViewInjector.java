/*
 * Binds the profile screen's views into a ProfileFragment's fields and connects five buttons to
 * its click handlers. inject looks up each view by id in source, casts it to the field's type and
 * assigns it. The two buy buttons get both a field and a listener, while the sign, save and edit
 * buttons get only a listener. reset undoes only the field half of inject, so the listeners stay
 * attached to the views.
 */
package com.dravitor.android.ui.prescriber.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.dravitor.android.R;

/**
 * The fields are written directly through target, so each bound field on ProfileFragment must be
 * visible from this package. The type bound lets the same binder serve ProfileFragment or a
 * subclass of it.
 */
public class ProfileFragment$$ViewInjector<T extends ProfileFragment> implements ButterKnife.Injector<T> {
  /**
   * finder decides how source is searched, for example as a View or an Activity. findRequiredView
   * throws if an id is absent, and castView throws if the view does not fit the field's type; the
   * quoted text names the field or method in that error. The lookups run in order, so a missing id
   * stops binding partway: earlier fields are set and later ones stay null.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Edit-mode group: mEditLayout followed by twelve text inputs, from first name through
    // mDeaEditText.
    view = finder.findRequiredView(source, R.id.profile_edit_layout, "field 'mEditLayout'");
    target.mEditLayout = finder.castView(view, R.id.profile_edit_layout, "field 'mEditLayout'");
    view = finder.findRequiredView(source, R.id.profile_edit_nameFirst, "field 'mFirstNameEditText'");
    target.mFirstNameEditText = finder.castView(view, R.id.profile_edit_nameFirst, "field 'mFirstNameEditText'");
    view = finder.findRequiredView(source, R.id.profile_edit_nameLast, "field 'mLastNameEditText'");
    target.mLastNameEditText = finder.castView(view, R.id.profile_edit_nameLast, "field 'mLastNameEditText'");
    view = finder.findRequiredView(source, R.id.profile_edit_clinic_name, "field 'mClinicNameEditText'");
    target.mClinicNameEditText = finder.castView(view, R.id.profile_edit_clinic_name, "field 'mClinicNameEditText'");
    view = finder.findRequiredView(source, R.id.profile_edit_street, "field 'mStreetEditText'");
    target.mStreetEditText = finder.castView(view, R.id.profile_edit_street, "field 'mStreetEditText'");
    view = finder.findRequiredView(source, R.id.profile_edit_street_two, "field 'mStreetTwoEditText'");
    target.mStreetTwoEditText = finder.castView(view, R.id.profile_edit_street_two, "field 'mStreetTwoEditText'");
    view = finder.findRequiredView(source, R.id.profile_edit_city, "field 'mCityEditText'");
    target.mCityEditText = finder.castView(view, R.id.profile_edit_city, "field 'mCityEditText'");
    view = finder.findRequiredView(source, R.id.profile_edit_state, "field 'mStateEditText'");
    target.mStateEditText = finder.castView(view, R.id.profile_edit_state, "field 'mStateEditText'");
    view = finder.findRequiredView(source, R.id.profile_edit_zip, "field 'mZipEditText'");
    target.mZipEditText = finder.castView(view, R.id.profile_edit_zip, "field 'mZipEditText'");
    view = finder.findRequiredView(source, R.id.profile_edit_phone, "field 'mPhoneEditText'");
    target.mPhoneEditText = finder.castView(view, R.id.profile_edit_phone, "field 'mPhoneEditText'");
    view = finder.findRequiredView(source, R.id.profile_edit_fax, "field 'mFaxEditText'");
    target.mFaxEditText = finder.castView(view, R.id.profile_edit_fax, "field 'mFaxEditText'");
    view = finder.findRequiredView(source, R.id.profile_edit_npi, "field 'mNpiEditText'");
    target.mNpiEditText = finder.castView(view, R.id.profile_edit_npi, "field 'mNpiEditText'");
    view = finder.findRequiredView(source, R.id.profile_edit_dea, "field 'mDeaEditText'");
    target.mDeaEditText = finder.castView(view, R.id.profile_edit_dea, "field 'mDeaEditText'");
    // Read-only group: mTextLayout and six text views (name, address, phone, fax, npi, dea).
    view = finder.findRequiredView(source, R.id.profile_text_layout, "field 'mTextLayout'");
    target.mTextLayout = finder.castView(view, R.id.profile_text_layout, "field 'mTextLayout'");
    view = finder.findRequiredView(source, R.id.profile_text_name, "field 'mNameTextView'");
    target.mNameTextView = finder.castView(view, R.id.profile_text_name, "field 'mNameTextView'");
    view = finder.findRequiredView(source, R.id.profile_text_address, "field 'mAddressTextView'");
    target.mAddressTextView = finder.castView(view, R.id.profile_text_address, "field 'mAddressTextView'");
    view = finder.findRequiredView(source, R.id.profile_text_phone, "field 'mPhoneTextView'");
    target.mPhoneTextView = finder.castView(view, R.id.profile_text_phone, "field 'mPhoneTextView'");
    view = finder.findRequiredView(source, R.id.profile_text_fax, "field 'mFaxTextView'");
    target.mFaxTextView = finder.castView(view, R.id.profile_text_fax, "field 'mFaxTextView'");
    view = finder.findRequiredView(source, R.id.profile_text_npi, "field 'mNpiTextView'");
    target.mNpiTextView = finder.castView(view, R.id.profile_text_npi, "field 'mNpiTextView'");
    view = finder.findRequiredView(source, R.id.profile_text_dea, "field 'mDeaTextView'");
    target.mDeaTextView = finder.castView(view, R.id.profile_text_dea, "field 'mDeaTextView'");
    // Field names and ids do not always match here. mProgressBarLayout uses profile_progressBar
    // and mImageView uses profile_signature_imageview, so search by id when renaming.
    view = finder.findRequiredView(source, R.id.profile_progressBar, "field 'mProgressBarLayout'");
    target.mProgressBarLayout = finder.castView(view, R.id.profile_progressBar, "field 'mProgressBarLayout'");
    view = finder.findRequiredView(source, R.id.profile_signature_imageview, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.profile_signature_imageview, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.profile_shown_signature, "field 'mSignatureView'");
    target.mSignatureView = finder.castView(view, R.id.profile_shown_signature, "field 'mSignatureView'");
    view = finder.findRequiredView(source, R.id.profile_errorText, "field 'mErrorText'");
    target.mErrorText = finder.castView(view, R.id.profile_errorText, "field 'mErrorText'");
    view = finder.findRequiredView(source, R.id.profile_prescriptions_remaining_layout, "field 'mPrescriptionsRemainingLayout'");
    target.mPrescriptionsRemainingLayout = finder.castView(view, R.id.profile_prescriptions_remaining_layout, "field 'mPrescriptionsRemainingLayout'");
    view = finder.findRequiredView(source, R.id.profile_text_prescriptions_remaining, "field 'mPrescriptionsRemaining'");
    target.mPrescriptionsRemaining = finder.castView(view, R.id.profile_text_prescriptions_remaining, "field 'mPrescriptionsRemaining'");
    // The message names both the field and the method because this one view is assigned to
    // mBuy100PrescriptionsButton and also receives the click listener below.
    view = finder.findRequiredView(source, R.id.profile_buy100PrescriptionsButton, "field 'mBuy100PrescriptionsButton' and method 'onBuy100PrescriptionsClick'");
    target.mBuy100PrescriptionsButton = finder.castView(view, R.id.profile_buy100PrescriptionsButton, "field 'mBuy100PrescriptionsButton'");
    // DebouncingOnClickListener drops a tap that arrives before the main thread re-enables clicks
    // after the previous debounced tap, so a fast double tap calls onBuy100PrescriptionsClick
    // once. The clicked View is not passed on.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBuy100PrescriptionsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.profile_buy20PrescriptionsButton, "field 'mBuy20PrescriptionsButton' and method 'onBuy20PrescriptionsClick'");
    target.mBuy20PrescriptionsButton = finder.castView(view, R.id.profile_buy20PrescriptionsButton, "field 'mBuy20PrescriptionsButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBuy20PrescriptionsClick();
        }
      });
    // Sign, save and edit have no field, only a listener, so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.profile_sign_button, "method 'signButtonClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.signButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.profile_saveButton, "method 'onSaveClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSaveClick();
        }
      });
    view = finder.findRequiredView(source, R.id.profile_editButton, "method 'onEditClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onEditClick();
        }
      });
  }

  /**
   * Nulls all 28 fields that inject assigned, so the fragment no longer holds the view tree.
   * Listeners are not removed, and they still call target if the views receive clicks.
   */
  @Override public void reset(T target) {
    target.mEditLayout = null;
    target.mFirstNameEditText = null;
    target.mLastNameEditText = null;
    target.mClinicNameEditText = null;
    target.mStreetEditText = null;
    target.mStreetTwoEditText = null;
    target.mCityEditText = null;
    target.mStateEditText = null;
    target.mZipEditText = null;
    target.mPhoneEditText = null;
    target.mFaxEditText = null;
    target.mNpiEditText = null;
    target.mDeaEditText = null;
    target.mTextLayout = null;
    target.mNameTextView = null;
    target.mAddressTextView = null;
    target.mPhoneTextView = null;
    target.mFaxTextView = null;
    target.mNpiTextView = null;
    target.mDeaTextView = null;
    target.mProgressBarLayout = null;
    target.mImageView = null;
    target.mSignatureView = null;
    target.mErrorText = null;
    target.mPrescriptionsRemainingLayout = null;
    target.mPrescriptionsRemaining = null;
    target.mBuy100PrescriptionsButton = null;
    target.mBuy20PrescriptionsButton = null;
  }
}
